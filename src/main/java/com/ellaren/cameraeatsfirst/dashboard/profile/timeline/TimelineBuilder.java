/*
 * Flattens a UserLogsResponse into one list for display, in reverse string order of keys and of
 * group timestamps, and marks the first entry of each group so it shows the date.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.timeline;

import android.util.Log;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelineBuilder {

    /**
     * Sorts the response's own lists in place and changes their entries, so the response passed in
     * is modified. A null data map throws NullPointerException.
     */
    public static List<UserLogsResponse.RestaurantDetail> buildTimeline(UserLogsResponse responseBody) {
        List<UserLogsResponse.RestaurantDetail> timeline = new ArrayList<>();
        Map<String, List<UserLogsResponse.DishGroup>> groupsByDate = responseBody.getData();
        Set<String> dates = groupsByDate.keySet();
        ArrayList<String> datesList = new ArrayList<>(dates);
        // Keys are sorted as strings in reverse order, so "9" comes before "10".
        Collections.sort(datesList, Collections.reverseOrder());
        for (String date : datesList) {
            List<UserLogsResponse.DishGroup> dishGroups = groupsByDate.get(date);
            Collections.sort(dishGroups, Collections.reverseOrder());
            for (UserLogsResponse.DishGroup group : dishGroups) {
                List<UserLogsResponse.RestaurantDetail> it_detail = group.getRestaurantDetails();
                for (int i = 0; i < it_detail.size(); i++) {
                    // The first entry in each group gets showDate set to true and takes the
                    // group's timestamp in place of its own.
                    if (i == 0) {
                        it_detail.get(i).setShowDate(true);
                        it_detail.get(i).setTimestamp(group.getTimestamp());
                        Log.v("POST", "======TimeStamp======");
                    }
                    timeline.add(it_detail.get(i));
                    Log.v("POST", it_detail.get(i).getMenuItemName());
                }
            }
        }
        return timeline;
    }
}
