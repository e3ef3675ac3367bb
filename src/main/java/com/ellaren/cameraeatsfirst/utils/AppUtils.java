/*
 * Static helpers shared across the app. They load images through Glide, rewrite image links that
 * contain "/upload/" to ask for a scaled square, show a storage-permission dialog, and save or
 * capture bitmaps. They also format epoch seconds as relative or calendar text, map a rating to a
 * colour, check for a network, and set up and feed analytics and ad SDKs. The static userId is
 * read by other classes when building requests and is attached to tracking events. SDK calls run
 * only in the "pro" flavour, and the Pinpoint ones also skip debug builds; recordTimedEvent relies
 * on initPinpoint having set pinpointManager first.
 */
package com.ellaren.cameraeatsfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kochava.base.Tracker;
import com.ellaren.cameraeatsfirst.BuildConfig;
import com.ellaren.cameraeatsfirst.R;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * Starts as "" but is public and writable, so callers guard against null when reading it.
     */
    public static String userId = "";
    public static PinpointManager pinpointManager;
    /**
     * Side length, in the units of the link's w_ and h_ values, used by buildThumbnailUrl.
     */
    private static int imageSize=100;

    /**
     * Uses the application context, so the load is bound to the app's lifetime rather than to the
     * passed activity.
     */
    public static void loadImageResource(Context context, Integer res,
                                         ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(res)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop().dontAnimate().dontTransform())
                .into(imageView);
    }

    public static void loadImage(Context context, String imageUrl,
                                 ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop().dontAnimate().dontTransform())
                .into(imageView);
    }

    /**
     * Inserts a scale step after "/upload/": for "h/upload/a.jpg" and size 200 it returns
     * "h/upload/w_200,h_200,c_scale/a.jpg". A null url gives "", and a url without "/upload/" is
     * returned unchanged.
     */
    public static String buildResizedUrl(String url,Integer size)
    {
        String resizedUrl="";
        if(url!=null)
            if(!url.contains("/upload/"))
                return url;
            else {
                String original[] = url.split("/upload/");
                String prefix = original[0];
                String suffix = original[1];
                resizedUrl=prefix+"/upload/w_"+size+",h_"+size+",c_scale/"+suffix;
            }
        return resizedUrl;
    }

    /**
     * Same rewrite as buildResizedUrl, with the fixed imageSize of 100 as both width and height.
     */
    public static String buildThumbnailUrl(String url)
    {
        String thumbnailUrl="";
        if(url!=null)
            if(!url.contains("/upload/"))
                return url;
            else {
                String original[] = url.split("/upload/");
                String prefix = original[0];
                String suffix = original[1];
                thumbnailUrl=prefix+"/upload/w_"+imageSize+",h_"+imageSize+",c_scale/"+suffix;
            }
        return thumbnailUrl;
    }

    /**
     * The positive button opens this app's own details page in system settings, where the user can
     * grant the permission; cancel only closes the dialog.
     */
    public static void showStoragePermissionDialog(Activity ctx) {
        new MaterialDialog.Builder(ctx)
                .title("Permission not available")
                .content("Please enable storage permission from settings")
                .positiveColor(ContextCompat.getColor(ctx, R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(ctx, R.color.color_29a9e0))
                .positiveText("SETTINGS")
                .negativeText("CANCEL").onPositive((dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", ctx.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    public static Uri saveBitmapToGallery(Context ctx, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Stores the bitmap in the shared image collection under the title "Title" and returns the
        // content Uri parsed from the path that insertImage returns.
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Draws the view at its current laid-out size. The background is painted first, or white when
     * there is none, so transparent areas come out white. A view not yet laid out has zero width,
     * and createBitmap then throws.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Takes epoch seconds and buckets the gap with integer division, using 30-day months and
     * 360-day years. Example: a gap of 7200 gives 7200/60 = 120, which is not under 60, then
     * 7200/3600 = 2, which is under 24, so the result is "2 hours ago". A time in the future, or
     * now, gives "Just now".
     */
    public static String timeAgo(long time) {
        long curTime = System.currentTimeMillis() / 1000;
        long diff = curTime - time;

        if (diff <= 0)
            return "Just now";
        else if (diff < 60) //seconds
        {
            if (diff == 1)
                return diff + " second ago";
            else
                return diff + " seconds ago";
        } else if (diff / 60 < 60) //Minutes
        {
            if (diff / 60 == 1)
                return diff / 60 + " minute ago";
            else
                return diff / 60 + " minutes ago";
        } else if (diff / (60 * 60) < 24) //Hours
        {
            if (diff / (60 * 60) == 1)
                return diff / (60 * 60) + " hour ago";
            else
                return diff / (60 * 60) + " hours ago";
        } else if (diff / (60 * 60 * 24) < 30) //Days
        {
            if (diff / (60 * 60 * 24) == 1)
                return diff / (60 * 60 * 24) + " day ago";
            else
                return diff / (60 * 60 * 24) + " days ago";
        } else if (diff / (60 * 60 * 24 * 30) < 12) //Months
        {
            if (diff / (60 * 60 * 24 * 30) == 1)
                return diff / (60 * 60 * 24 * 30) + " month ago";
            else
                return diff / (60 * 60 * 24 * 30) + " months ago";
        } else //Years
        {
            if (diff / (60 * 60 * 24 * 30 * 12) == 1)
                return diff / (60 * 60 * 24 * 30 * 12) + " year ago";
            else
                return diff / (60 * 60 * 24 * 30 * 12) + " years ago";

        }
    }

    public static String formatDate(long time) {
        // Input is epoch seconds, so it is scaled to the milliseconds Date expects; formatTime
        // does the same.
        Date date = new Date(time * 1000L);
        DateFormat sdf = DateFormat.getDateInstance(DateFormat.LONG);
        return sdf.format(date);
    }

    public static String formatTime(long time) {
        Date date = new Date(time * 1000L);
        // Twelve-hour clock with an AM/PM marker, in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("hh : mm aa");
        return sdf.format(date);
    }

    /**
     * Ratings 1 to 5 go from the darkest to the lightest orange; any other value keeps the default
     * "#ffaa00". A null rating throws when the switch unboxes it.
     */
    public static int ratingColor(Integer ratingVal) {
        int color = Color.parseColor("#ffaa00");
        Log.d("TAG", "" + ratingVal);
        switch (ratingVal) {
            case 1:
                color = Color.parseColor("#a03c00");
                Log.d("TAG", "rating 1");
                break;

            case 2:
                color = Color.parseColor("#c85a00");
                break;

            case 3:
                color = Color.parseColor("#e67800");
                break;

            case 4:
                color = Color.parseColor("#f08c00");
                break;

            case 5:
                color = Color.parseColor("#ffaa00");
                break;
        }

        return color;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True whenever an active network is reported, without checking that it is actually
        // connected.
        return activeNetworkInfo != null;
    }

    /**
     * The initialize callback ignores its result, and the configuration is read right after the
     * call returns, not inside onResult.
     */
    public static void initPinpoint(Context context) {
        if ("pro".equalsIgnoreCase(BuildConfig.FLAVOR)&& !BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
            // Initialize the Amazon Pinpoint analytics client
            PinpointConfiguration config = new PinpointConfiguration(
                    context,
                    AWSMobileClient.getInstance(),
                    AWSMobileClient.getInstance().getConfiguration());

            pinpointManager = new PinpointManager(config);
            // Starts a session and then flushes any events already queued.
            pinpointManager.getSessionClient().startSession();

            pinpointManager.getAnalyticsClient().submitEvents();
        }
    }

    public static void initAppLovin(Context context) {
        if ("pro".equalsIgnoreCase(BuildConfig.FLAVOR)) {
            AppLovinSdk.initializeSdk(context);
        }
    }

    public static void initTracker(Context context)
    {
        if ("pro".equalsIgnoreCase(BuildConfig.FLAVOR)) {
            Tracker.configure(new Tracker.Configuration(context).setAppGuid("YOUR_KOCHAVA_APP_GUID").setLogLevel(3));
        }
    }

    public static void sendAppLaunchEvent() {
        if ("pro".equalsIgnoreCase(BuildConfig.FLAVOR)) {
            Tracker.sendEvent(new Tracker.Event("AppLaunched").addCustom("UserID", AppUtils.userId).setName("AppLaunched"));
        }
    }

    /**
     * Tags the event with the device's current 3-hour slot from the 24-hour clock: hour 14 falls
     * in 12 to 15, so the slot is "12 pm - 3 pm". Any exception, for example when pinpointManager
     * was never set, is caught and the event is dropped.
     */
    public static void recordTimedEvent(String eventName) {
        if ("pro".equalsIgnoreCase(BuildConfig.FLAVOR) && !BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            String timeSlot = "";
            String dateString = new SimpleDateFormat("HH").format(new Date());
            int time = Integer.parseInt(dateString);

            if (time >= 0 && time < 3)
                timeSlot = "12 am - 3 am";
            else if (time >= 3 && time < 6)
                timeSlot = "3 am - 6 am";
            else if (time >= 6 && time < 9)
                timeSlot = "6 am - 9 am";
            else if (time >= 9 && time < 12)
                timeSlot = "9 am - 12 pm";
            else if (time >= 12 && time < 15)
                timeSlot = "12 pm - 3 pm";
            else if (time >= 15 && time < 18)
                timeSlot = "3 pm - 6 pm";
            else if (time >= 18 && time < 21)
                timeSlot = "6 pm - 9 pm";
            else if (time >= 21 && time < 24)
                timeSlot = "9 pm - 12 am";

            try {
                AnalyticsEvent event =
                        pinpointManager.getAnalyticsClient().createEvent(eventName)
                                .withAttribute("Time", timeSlot)
                                .withAttribute("UserID", AppUtils.userId);
                pinpointManager.getAnalyticsClient().recordEvent(event);
                pinpointManager.getAnalyticsClient().submitEvents();
            }catch (Exception ignored){}
        }

    }


}
