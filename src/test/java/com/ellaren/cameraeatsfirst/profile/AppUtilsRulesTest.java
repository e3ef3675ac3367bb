/*
 * Checks static helpers of AppUtils with fixed inputs. It covers how image addresses are rewritten
 * to ask for resized copies, how a past epoch second becomes "time ago" text, and which colour
 * each rating gets. The timeAgo checks go through ago(), which repeats a reading until the clock
 * second is the same after the call as before it. That lets each unit boundary be tested to the
 * exact second.
 */
package com.ellaren.cameraeatsfirst.profile;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the profile rows and headers rest on: picture sizes, time ago and rating colours. */
@RunWith(AppTestRunner.class)
public class AppUtilsRulesTest {

    @Test
    public void uploadedPicturesAreAskedForResized() {
        String url = "https://cdn.example/image/upload/v1/meal.jpg";
        // The size segment goes right after "/image/upload/", and a thumbnail is a 100 by 100
        // resize.
        assertEquals("https://cdn.example/image/upload/w_300,h_300,c_scale/v1/meal.jpg", AppUtils.buildResizedUrl(url, 300));
        assertEquals("https://cdn.example/image/upload/w_100,h_100,c_scale/v1/meal.jpg", AppUtils.buildThumbnailUrl(url));
        // other addresses stay as they are; none gives an empty one
        assertEquals("https://localhost/images/img-1.jpg", AppUtils.buildThumbnailUrl("https://localhost/images/img-1.jpg"));
        assertEquals("https://localhost/images/img-1.jpg", AppUtils.buildResizedUrl("https://localhost/images/img-1.jpg", 300));
        // A null address gives an empty string rather than null.
        assertEquals("", AppUtils.buildThumbnailUrl(null));
        assertEquals("", AppUtils.buildResizedUrl(null, 300));
    }

    @Test
    public void timeAgoCountsTheLargestWholeUnit() {
        // Per these assertions a month is 30 days and a year is 360 days, so 360 days reads "1
        // year ago", not "12 months ago".
        long minute = 60, hour = 60 * minute, day = 24 * hour;
        // A time in the future reads "Just now", the same as a zero offset.
        assertEquals("Just now", ago(-30));
        assertEquals("Just now", ago(0));
        assertEquals("1 second ago", ago(1));
        assertEquals("59 seconds ago", ago(59));
        assertEquals("1 minute ago", ago(minute));
        assertEquals("59 minutes ago", ago(hour - 1));
        assertEquals("1 hour ago", ago(hour));
        assertEquals("23 hours ago", ago(day - 1));
        assertEquals("1 day ago", ago(day));
        assertEquals("29 days ago", ago(30 * day - 1));
        assertEquals("1 month ago", ago(30 * day));
        assertEquals("11 months ago", ago(360 * day - 1));
        assertEquals("1 year ago", ago(360 * day));
        assertEquals("2 years ago", ago(720 * day));
    }

    @Test
    public void eachRatingHasItsColour() {
        // Higher ratings get lighter colours, from the darkest at 1 to the lightest at 5.
        assertEquals(Color.parseColor("#a03c00"), AppUtils.ratingColor(1));
        assertEquals(Color.parseColor("#c85a00"), AppUtils.ratingColor(2));
        assertEquals(Color.parseColor("#e67800"), AppUtils.ratingColor(3));
        assertEquals(Color.parseColor("#f08c00"), AppUtils.ratingColor(4));
        assertEquals(Color.parseColor("#ffaa00"), AppUtils.ratingColor(5));
        // outside 1 to 5: the colour of 5
        assertEquals(Color.parseColor("#ffaa00"), AppUtils.ratingColor(0));
    }

    /** What timeAgo says of a time so many seconds back, read within one second of the clock. */
    private static String ago(long seconds) {
        // If the second changes during the call, timeAgo may have used the later second. ago(59)
        // could then read "1 minute ago", so the reading is repeated until the second is stable.
        while (true) {
            long now = System.currentTimeMillis() / 1000;
            String text = AppUtils.timeAgo(now - seconds);
            if (System.currentTimeMillis() / 1000 == now) {
                return text;
            }
        }
    }
}
