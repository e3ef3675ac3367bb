// Stand-in for the app's AWS Lambda functions (the CF-* names in api/LambdaApi.java). Each takes
// the request model's JSON and answers with the reply model's fields, working on the Store. A bad
// request (a missing required field, an unknown id) is a function error.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import backend.Store.Comment;
import backend.Store.Follow;
import backend.Store.Meal;
import backend.Store.MenuItem;
import backend.Store.Notification;
import backend.Store.Restaurant;
import backend.Store.Social;
import backend.Store.Tag;
import backend.Store.User;

/**
 * Dispatches a call by its name through invoke to one handler per name, and returns null for a
 * name it does not know. Each handler reads its fields through str, need, bool, dbl and intg,
 * where an empty string counts as absent, and falls back to the calling identity when no user id
 * field is sent. It then reads and changes the shared Store collections (users, meals, follows,
 * notifications, tags) and builds its reply as insertion-ordered maps with obj. A deleted meal
 * only gets a flag, so readers go through liveMeal, live() or liveMealsOfItem to skip it, and
 * notifications that s.notify creates are removed or marked read when the action behind them is
 * undone or answered. Several lists page by a LastEvaluatedKey or by a page number and limit, and
 * rejected input ends in a FunctionError that carries an error type.
 */
class Functions {

    static class FunctionError extends RuntimeException {
        final String type;

        FunctionError(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private final Store s;

    Functions(Store store) {
        this.s = store;
    }

    /** Runs one function; null means no such function. caller is the identity whose credentials signed the call. */
    Object invoke(String name, JsonObject q, String caller) {
        switch (name) {
            case "CF-auth": return auth(q);
            case "CF-fetchUser": return fetchUser(q);
            case "CF-saveUsers": return saveUsers(q, caller);
            case "CF-reportedMeals": return reportedMeals(q, caller);
            case "CF-fetchLatestVersion": return obj("status", "success", "app_details", obj("version", s.latestVersion, "force_update", s.forceUpdate));
            case "CF-getEvent": return getEvent(q);
            case "CF-saveEventParticipation": return saveEventParticipation(q, caller);
            case "CF-registerDeviceTokenToSNS": return registerDeviceToken(q);
            case "CF-fetchTags": return fetchTags();
            case "CF-fetchRestaurants": return fetchRestaurants(q);
            case "CF-fetchMenuItems": return q.has("place_details") ? restaurantPosts(q) : fetchMenuItems(q);
            case "CF-fetchRestaurantDetails": return fetchRestaurantDetails(q);
            case "CF-imageDetection": return imageDetection(q);
            case "CF-saveImages": return saveImages(q);
            case "CF-saveReviews": return saveReviews(q);
            case "CF-editReview": return editReview(q);
            case "CF-listReviews": return listReviews(q, caller);
            case "CF-userActions": return userActions(q, caller);
            case "CF-getNewsFeed": return feed(q, caller, false);
            case "CF-fetchFollowFeed": return feed(q, caller, true);
            case "CF-fetchFeedDetails": return fetchFeedDetails(q, caller);
            case "CF-saveReactions": return saveReactions(q);
            case "CF-fetchReactorList": return fetchReactorList(q, caller);
            case "CF-saveComment": return saveComment(q);
            case "CF-fetchComments": return fetchComments(q, caller);
            case "CF-followUnfollow": return followUnfollow(q);
            case "CF-fetchFollowers": return fetchFollowers(q, caller);
            case "CF-searchUsers": return searchUsers(q, caller);
            case "CF-searchAutocomplete": return searchAutocomplete(q);
            case "CF-elasticSearchDB": return elasticSearch(q);
            case "CF-fetchNotificationList": return fetchNotifications(q, caller);
            case "CF-markIssueRead": return markIssueRead(q, caller);
            case "CF-reportIssue": return reportIssue(q);
            case "CF-deletePost": return deletePost(q, caller);
            case "CF-editPost": return editPost(q, caller);
            case "CF-userLogs": return userLogs(q, caller);
            default: return null;
        }
    }

    // ---- sign-in, users and profiles ----

    private Object auth(JsonObject q) {
        String token = str(q, "primary_id_token") != null ? str(q, "primary_id_token") : need(q, "primary_access_token");
        if (token.endsWith(":expired")) {
            throw new FunctionError("NotAuthorizedException", "Invalid login token. Token is expired.");
        }
        int colon = token.indexOf(':');
        String provider = colon < 0 ? "" : token.substring(0, colon);
        String wanted = str(q, "authentication_provider");
        if (!(provider.equals("google") || provider.equals("facebook")) || (wanted != null && !wanted.equals(provider))) {
            throw new FunctionError("NotAuthorizedException", "Invalid login token.");
        }
        String id = Store.identityFor(token);
        User u = s.users.get(id);
        if (u == null) {
            u = new User();
            u.user_id = id;
            u.provider = provider;
            u.account = token.substring(colon + 1);
            if (provider.equals("google")) {
                u.email = u.account;
                String[] parts = u.account.split("@")[0].split("[._\\-]+");
                u.first_name = capitalize(parts[0]);
                List<String> rest = new ArrayList<>();
                for (int i = 1; i < parts.length; i++) {
                    rest.add(capitalize(parts[i]));
                }
                u.last_name = String.join(" ", rest);
            } else {
                u.first_name = "Facebook";
                u.last_name = "User";
            }
            s.users.put(id, u);
        }
        return obj("status", "success", "identity_id", id, "new_user", u.registered ? "false" : "true");
    }

    private Object fetchUser(JsonObject q) {
        User u = user(need(q, "identity_id"));
        Map<String, Object> data = obj("insider_accepted", u.insider_accepted);
        if (u.registered) {
            data.put("system_user_info", obj("first_name", u.first_name, "last_name", u.last_name, "image_url", u.image_url,
                    "phone", u.phone, "bio", u.bio, "website", u.website));
            for (Map.Entry<String, Social> e : u.social.entrySet()) {
                data.put(e.getKey(), obj("user_name", e.getValue().user_name, "is_private", e.getValue().is_private));
            }
        }
        Map<String, Object> login = obj("id", u.account, "email", u.email, "first_name", u.first_name, "last_name", u.last_name,
                "gender", u.gender, "image_url", u.provider.equals("facebook") ? null : u.image_url);
        if (u.provider.equals("google")) {
            data.put("google", login);
        } else if (!u.registered) {
            data.put("facebook", login);
        }
        return obj("status", "success", "data", data);
    }

    private Object saveUsers(JsonObject q, String caller) {
        if (q.has("notification_read")) {
            User u = user(viewer(q, "identity_id", caller));
            if (bool(q, "notification_read")) {
                u.unread = 0;
            }
            return obj("status", "success");
        }
        User u = user(need(q, "identity_id"));
        JsonObject data = q.has("user_data") && q.get("user_data").isJsonObject() ? q.getAsJsonObject("user_data") : new JsonObject();
        String network = str(q, "social_network_handler");
        if (network != null) {
            if (bool(q, "unlink")) {
                u.social.remove(network);
            } else {
                Social social = u.social.computeIfAbsent(network, k -> new Social());
                if (str(data, "user_name") != null) {
                    social.user_name = str(data, "user_name");
                }
                if (data.has("is_public")) {
                    social.is_private = !bool(data, "is_public");
                }
            }
            return obj("status", "success", "data", obj("image_url", u.image_url));
        }
        if (str(data, "image") != null) {
            u.image_url = s.imageUrl(s.storeImage(decodeImage(str(data, "image"))));
        } else if (str(data, "image_url") != null) {
            u.image_url = str(data, "image_url");
        }
        String first = str(data, "first_name");
        if (first != null && str(data, "last_name") == null && u.registered) {
            int space = first.trim().indexOf(' ');
            u.first_name = space < 0 ? first.trim() : first.trim().substring(0, space);
            u.last_name = space < 0 ? "" : first.trim().substring(space + 1);
        } else if (first != null) {
            u.first_name = first;
            u.last_name = str(data, "last_name") == null ? "" : str(data, "last_name");
        }
        for (String key : new String[]{"email", "gender", "bio", "website", "phone"}) {
            if (data.has(key) && data.get(key).isJsonPrimitive()) {
                setField(u, key, data.get(key).getAsString());
            }
        }
        if (!u.registered) {
            u.registered = true;
            if (u.insider_accepted == null && s.event.get("active").getAsBoolean()) {
                s.notify(u.user_id, "event", null, null);
            }
        }
        return obj("status", "success", "data", obj("image_url", u.image_url));
    }

    private Object registerDeviceToken(JsonObject q) {
        User u = user(need(q, "user_id"));
        u.device_token = str(q, "android_device_token");
        u.allow_push = bool(q, "allow_push_notification");
        return obj("status", "success");
    }

    private Object getEvent(JsonObject q) {
        String name = need(q, "event_name");
        if (!name.equals(s.event.get("event_name").getAsString())) {
            return obj("status", "success", "data", obj("event_name", name, "active", false));
        }
        return obj("status", "success", "data", s.event);
    }

    private Object saveEventParticipation(JsonObject q, String caller) {
        User u = user(viewer(q, "user_id", caller));
        JsonObject data = q.has("data") ? q.getAsJsonObject("data") : null;
        if (data == null || !data.has("insider_accepted")) {
            throw missing("data.insider_accepted");
        }
        u.insider_accepted = bool(data, "insider_accepted");
        for (Notification n : s.notifications) {
            if (n.user_id.equals(u.user_id) && n.type.equals("event")) {
                n.read = true;
            }
        }
        return obj("status", "success");
    }

    private Object fetchFollowers(JsonObject q, String caller) {
        String profile = user(str(q, "profile_user_id") != null ? str(q, "profile_user_id") : viewer(q, "login_user_id", caller)).user_id;
        if (bool(q, "fetch_count")) {
            return obj("status", "success", "data", obj("followers_count", s.followerCount(profile), "following_count", s.followingCount(profile)));
        }
        String viewer = viewer(q, "login_user_id", caller);
        boolean followers = bool(q, "fetch_followers");
        List<Follow> list = new ArrayList<>();
        for (Follow f : s.follows) {
            if ((followers ? f.followee : f.follower).equals(profile)) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        int start = 0;
        JsonObject key = q.has("LastEvaluatedKey") && q.get("LastEvaluatedKey").isJsonObject() ? q.getAsJsonObject("LastEvaluatedKey") : null;
        if (key != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).follow_id.equals(str(key, "follow_id"))) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(list.size(), start + 10);
        List<Object> data = new ArrayList<>();
        for (Follow f : list.subList(start, end)) {
            data.add(person(followers ? f.follower : f.followee, viewer));
        }
        Follow last = end < list.size() ? list.get(end - 1) : null;
        return obj("status", "success", "data", data, "LastEvaluatedKey", last == null ? null
                : obj("follow_id", last.follow_id, "follower_user_id", last.follower, "timestamp", last.timestamp));
    }

    private Object searchUsers(JsonObject q, String caller) {
        String viewer = viewer(q, "login_user_id", caller);
        String text = str(q, "search_text") == null ? "" : str(q, "search_text").trim().toLowerCase(Locale.US);
        String tab = str(q, "tab");
        String profile = str(q, "profile_user_id") != null ? str(q, "profile_user_id") : viewer;
        List<Object> data = new ArrayList<>();
        if (text.isEmpty()) {
            return obj("status", "success", "data", data);
        }
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            boolean inTab = !"followers".equals(tab) && !"following".equals(tab)
                    || ("followers".equals(tab) ? s.follow(u.user_id, profile) : s.follow(profile, u.user_id)) != null;
            if (u.registered && inTab && u.fullName().toLowerCase(Locale.US).contains(text)) {
                found.add(u);
            }
        }
        found.sort((a, b) -> a.fullName().compareToIgnoreCase(b.fullName()));
        for (User u : found) {
            data.add(person(u.user_id, viewer));
        }
        return obj("status", "success", "data", data);
    }

    private Object followUnfollow(JsonObject q) {
        User me = user(need(q, "user_id"));
        User other = user(need(q, "followee_user_id"));
        String action = need(q, "action");
        if (me == other) {
            return obj("status", "failure");
        }
        Follow f = s.follow(me.user_id, other.user_id);
        if (action.equals("follow")) {
            if (f == null) {
                f = new Follow();
                f.follow_id = s.newId("follow");
                f.follower = me.user_id;
                f.followee = other.user_id;
                f.timestamp = Store.now();
                s.follows.add(f);
                s.notify(other.user_id, "follow", null, me.user_id).follow_id = f.follow_id;
            }
        } else if (action.equals("unfollow")) {
            if (f != null) {
                s.follows.remove(f);
                String followId = f.follow_id;
                s.notifications.removeIf(n -> followId.equals(n.follow_id));
            }
        } else {
            throw new FunctionError("ValidationError", "Unknown action: " + action);
        }
        return obj("status", "success");
    }

    private Object userLogs(JsonObject q, String caller) {
        User owner = user(need(q, "user_id"));
        List<Meal> list = new ArrayList<>();
        for (Meal m : s.meals.values()) {
            if (m.live() && m.user_id.equals(owner.user_id)) {
                list.add(m);
            }
        }
        if (bool(q, "post_count")) {
            return obj("status", "success", "data", obj("post_count", list.size()));
        }
        String viewer = viewer(q, "cognito_user_id", caller);
        Double lat = dbl(q, "user_latitude");
        Double lng = dbl(q, "user_longitude");
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        int start = 0;
        JsonObject key = q.has("LastEvaluatedKey") && q.get("LastEvaluatedKey").isJsonObject() ? q.getAsJsonObject("LastEvaluatedKey") : null;
        if (key != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).meal_id.equals(str(key, "meal_id"))) {
                    start = i + 1;
                }
            }
        }
        int limit = intg(q, "limit", 20);
        int end = Math.min(list.size(), start + limit);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Meal m : list.subList(start, end)) {
            Restaurant r = s.restaurants.get(m.restaurant_id);
            List<Map<String, Object>> groups = data.computeIfAbsent(day.format(new Date(m.timestamp * 1000)), k -> new ArrayList<>());
            Map<String, Object> group = null;
            for (Map<String, Object> g : groups) {
                if (g.get("restaurant_id").equals(r.restaurant_id)) {
                    group = g;
                }
            }
            if (group == null) {
                group = obj("restaurant_details", new ArrayList<>(), "timestamp", String.valueOf(m.timestamp),
                        "address", r.address, "restaurant_id", r.restaurant_id, "restaurant_name", r.name);
                groups.add(group);
            }
            ((List<Object>) group.get("restaurant_details")).add(logEntry(m, viewer, lat, lng));
        }
        // As a DynamoDB query with a limit: a full page carries a key, even when it ends the list.
        Meal last = limit > 0 && end - start == limit ? list.get(end - 1) : null;
        Follow f = s.follow(viewer == null ? "" : viewer, owner.user_id);
        return obj("status", "success", "data", data, "LastEvaluatedKey", last == null ? null
                        : obj("meal_id", last.meal_id, "user_id", last.user_id, "timestamp", last.timestamp),
                "user_details", obj("user_id", owner.user_id, "user_email", owner.email, "user_image_url", owner.image_url,
                        "user_first_name", owner.first_name, "user_last_name", owner.last_name, "user_gender", owner.gender,
                        "user_age", null, "is_following", f != null, "reported_before", false,
                        "follower_count", s.followerCount(owner.user_id), "user_review_count", s.reviewCount(owner.user_id)));
    }

    private Map<String, Object> logEntry(Meal m, String viewer, Double lat, Double lng) {
        Restaurant r = s.restaurants.get(m.restaurant_id);
        MenuItem mi = s.menuItems.get(m.menu_item_id);
        String[] urls = {m.image_url};
        List<Object> reactors = new ArrayList<>();
        List<String> yummers = new ArrayList<>(m.yums.keySet());
        Collections.reverse(yummers);
        for (String id : yummers) {
            User u = s.users.get(id);
            reactors.add(obj("user_first_name", u.first_name, "user_image_url", u.image_url, "user_id", u.user_id));
        }
        List<String> tagNames = new ArrayList<>();
        for (String t : m.tags) {
            if (s.tags.containsKey(t)) {
                tagNames.add(s.tags.get(t).tag_name);
            }
        }
        Long yummed = viewer == null ? null : m.yums.get(viewer);
        return obj("meal_id", m.meal_id, "address", r.address, "review_id", m.review_id,
                "rating", m.rating == null ? null : m.rating.floatValue(), "timestamp", String.valueOf(m.timestamp),
                "review", m.review, "google_vision_status", m.vision, "followee_count", s.followingCount(m.user_id),
                "follower_count", s.followerCount(m.user_id), "user_id", m.user_id, "restaurant_id", r.restaurant_id,
                "place_id", r.place_id, "restaurant_name", r.name, "small_image_urls", urls, "image_urls", urls,
                "medium_image_urls", urls, "tags", tagList(m.tags), "menu_item_id", mi.menu_item_id,
                "menu_item_name", mi.name, "image_id", m.image_id,
                "self_reaction_details", obj("reaction_type", yummed == null ? null : "yum", "timestamp", yummed == null ? null : String.valueOf(yummed)),
                "reactor_details", reactors, "reaction_details", obj("yum_count", m.yums.size()),
                "category_type", null, "cuisine_type", String.join(",", tagNames), "distance", miles(lat, lng, r),
                "latitude", r.lat, "longitude", r.lng, "comments_count", m.comments.size(),
                "menu_item_details", obj("menu_item_name", mi.name, "tags", tagNames), "notification_read_status", true);
    }

    // ---- restaurants, menus, tags ----

    private Object fetchTags() {
        List<Object> list = new ArrayList<>();
        List<Tag> sorted = new ArrayList<>(s.tags.values());
        sorted.sort((a, b) -> Integer.compare(a.tag_rank, b.tag_rank));
        for (Tag t : sorted) {
            int count = 0;
            for (Meal m : s.meals.values()) {
                if (m.live() && m.tags.contains(t.tag_id)) {
                    count++;
                }
            }
            list.add(obj("tag_name", t.tag_name, "tag_id", t.tag_id, "occurence_count", count, "tag_rank", t.tag_rank));
        }
        return obj("status", "success", "tag_details", list);
    }

    private Object fetchRestaurants(JsonObject q) {
        Double lat = dbl(q, "latitude");
        Double lng = dbl(q, "longitude");
        List<Object> data = new ArrayList<>();
        for (Restaurant r : byDistance(lat, lng)) {
            data.add(obj("id", r.place_id, "name", r.name, "address", r.address,
                    "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng)));
        }
        return obj("status", "success", "page_token", null, "latitude", str(q, "latitude"), "longitude", str(q, "longitude"),
                "currency_details", obj("country_code", "US", "code", "USD", "name", "US Dollar", "name_plural", "US dollars",
                        "symbol", "$", "symbol_native", "$"),
                "data", data);
    }

    private Object fetchMenuItems(JsonObject q) {
        Restaurant r = s.findRestaurant(null, str(q, "id"), str(q, "restaurant_name"));
        if (str(q, "id") == null && str(q, "restaurant_name") == null) {
            throw missing("id");
        }
        List<Object> menus = new ArrayList<>();
        if (r != null) {
            for (MenuItem m : s.menuOf(r.restaurant_id)) {
                menus.add(obj("menu_item_id", m.menu_item_id, "menu_item_name", m.name, "currency", m.currency,
                        "description", m.description, "price", m.price, "tags", tagList(m.tags)));
            }
        }
        return obj("status", "success", "data", obj("menus", menus, "latitude", r == null ? str(q, "latitude") : String.valueOf(r.lat)));
    }

    private Object restaurantPosts(JsonObject q) {
        JsonObject place = q.getAsJsonObject("place_details");
        Restaurant r = s.findRestaurant(str(place, "restaurant_id"), str(place, "place_id"), str(place, "name"));
        Double lat = dbl(q, "latitude");
        Double lng = dbl(q, "longitude");
        List<Object> items = new ArrayList<>();
        if (r != null) {
            List<MenuItem> posted = new ArrayList<>();
            for (MenuItem m : s.menuOf(r.restaurant_id)) {
                if (!s.liveMealsOfItem(m.menu_item_id).isEmpty()) {
                    posted.add(m);
                }
            }
            posted.sort((a, b) -> Long.compare(s.liveMealsOfItem(b.menu_item_id).get(0).timestamp,
                    s.liveMealsOfItem(a.menu_item_id).get(0).timestamp));
            for (MenuItem m : posted) {
                Double distance = miles(lat, lng, r);
                items.add(obj("average_rating", averageRating(m.menu_item_id), "distance", distance == null ? null : String.format(Locale.US, "%.2f", distance),
                        "image_url", s.liveMealsOfItem(m.menu_item_id).get(0).image_url, "latitude", String.valueOf(r.lat),
                        "longitude", String.valueOf(r.lng), "menu_item_id", m.menu_item_id, "menu_item_name", m.name,
                        "place_id", r.place_id, "restaurant_id", r.restaurant_id, "restaurant_name", r.name, "address", r.address,
                        "geometry", obj("lat", r.lat, "lng", r.lng), "reviews_count", ratings(m.menu_item_id).size(),
                        "tags", tagList(m.tags), "price", m.price, "currency", m.currency, "symbol", m.symbol, "city", "Seattle",
                        "description", m.description, "vicinity", r.address));
            }
        }
        return obj("status", "success", "data", obj("items", items));
    }

    private Object fetchRestaurantDetails(JsonObject q) {
        Restaurant r = s.findRestaurant(str(q, "restaurant_id"), str(q, "place_id"), str(q, "restaurant_name"));
        if (r == null) {
            return obj("status", "failure", "message", "Restaurant not found");
        }
        List<String> names = new ArrayList<>();
        for (String t : r.tags) {
            names.add(s.tags.get(t).tag_name);
        }
        return obj("status", "success", "data", obj("description", r.description, "restaurant_name", r.name,
                "status_now", r.open_now ? "Open now" : "Closed now", "is_open", r.open_now, "tags", names,
                "contact", r.phone, "address", r.address, "menu_url", r.menu_url, "menu_provider", "website",
                "venue_info_provider", "google"));
    }

    // ---- images and posts ----

    private Object imageDetection(JsonObject q) {
        byte[] bytes = decodeImage(need(q, "image"));
        String imageId = s.storeImage(bytes);
        String vision;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            vision = image == null ? "failure_unreadable"
                    : Math.min(image.getWidth(), image.getHeight()) < 100 ? "failure_too_small" : "success";
        } catch (IOException e) {
            vision = "failure_unreadable";
        }
        return obj("status", "success", "message", vision.equals("success") ? "Image accepted" : "Image not accepted",
                "image_url", s.imageUrl(imageId), "google_vision_status", vision);
    }

    private Object saveImages(JsonObject q) {
        User u = user(need(q, "identity_id"));
        String imageUrl = need(q, "image_url");
        String menuName = need(q, "menu_item_name").trim();
        String restaurantName = need(q, "restaurant_name").trim();
        Restaurant r = s.findRestaurant(str(q, "restaurant_id"), str(q, "provider_restaurant_id"), restaurantName);
        List<String> tagIds = tagIds(q.get("tags"));
        if (r == null) {
            r = new Restaurant();
            r.restaurant_id = s.newId("rest");
            r.place_id = str(q, "provider_restaurant_id") != null ? str(q, "provider_restaurant_id") : s.newId("place");
            r.name = restaurantName;
            r.address = str(q, "city") != null ? str(q, "city") : "";
            r.phone = "";
            r.website = "";
            r.menu_url = "";
            r.description = "";
            r.lat = dbl(q, "latitude") != null ? dbl(q, "latitude") : dbl(q, "user_latitude") != null ? dbl(q, "user_latitude") : 0;
            r.lng = dbl(q, "longitude") != null ? dbl(q, "longitude") : dbl(q, "user_longitude") != null ? dbl(q, "user_longitude") : 0;
            r.tags = new ArrayList<>(tagIds);
            s.restaurants.put(r.restaurant_id, r);
        }
        MenuItem mi = str(q, "menu_item_id") == null ? null : s.menuItems.get(str(q, "menu_item_id"));
        if (mi == null || !mi.restaurant_id.equals(r.restaurant_id)) {
            mi = s.menuItemByName(r.restaurant_id, menuName);
        }
        if (mi == null) {
            mi = new MenuItem();
            mi.menu_item_id = s.newId("item");
            mi.restaurant_id = r.restaurant_id;
            mi.name = menuName;
            mi.description = str(q, "menu_description") == null ? "" : str(q, "menu_description");
            mi.price = str(q, "price") == null ? "" : str(q, "price");
            mi.tags = new ArrayList<>(tagIds);
            s.menuItems.put(mi.menu_item_id, mi);
        } else if (bool(q, "update_menu")) {
            mi.price = str(q, "price") == null ? mi.price : str(q, "price");
            mi.description = str(q, "menu_description") == null ? mi.description : str(q, "menu_description");
        }
        Meal m = new Meal();
        m.meal_id = s.newId("meal");
        m.image_url = imageUrl;
        m.image_id = imageUrl.startsWith(s.baseUrl + "/images/")
                ? imageUrl.substring((s.baseUrl + "/images/").length()).replace(".jpg", "") : s.newId("img");
        m.user_id = u.user_id;
        m.restaurant_id = r.restaurant_id;
        m.menu_item_id = mi.menu_item_id;
        m.vision = str(q, "google_vision_status") == null ? "success" : str(q, "google_vision_status");
        m.timestamp = Store.now();
        m.last_updated = m.timestamp;
        m.tags = tagIds.isEmpty() ? new ArrayList<>(mi.tags) : tagIds;
        s.meals.put(m.meal_id, m);
        if (m.vision.contains("failure")) {
            m.rejected = true;
            Notification n = s.notify(u.user_id, "rejected", m.meal_id, null);
            n.moderation_status = "rejected";
            n.reporting_user_id = "moderation";
        } else {
            s.notify(u.user_id, "unReviewed", m.meal_id, null);
        }
        Double distance = miles(dbl(q, "user_latitude"), dbl(q, "user_longitude"), r);
        return obj("status", "success", "status_code", "200", "message", "Post saved", "google_vision_status", m.vision,
                "follow_id", null, "is_following", false, "follower_count", s.followerCount(u.user_id),
                "followee_count", s.followingCount(u.user_id),
                "image_info", obj("restaurant_id", r.restaurant_id, "meal_id", m.meal_id, "image_id", m.image_id, "menu_item_id", mi.menu_item_id),
                "news_feed_details", obj("restaurant_name", r.name, "address", r.address,
                        "distance", distance == null ? null : distance.floatValue(), "image_url", m.image_url, "place_id", r.place_id,
                        "restaurant_id", r.restaurant_id, "review_id", null, "menu_item_id", mi.menu_item_id, "menu_item_name", mi.name,
                        "last_updated", String.valueOf(m.last_updated), "timestamp", String.valueOf(m.timestamp), "user_id", u.user_id,
                        "user_image_url", u.image_url, "user_first_name", u.first_name, "user_last_name", u.last_name,
                        "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng), "tags", tagList(m.tags),
                        "user_review_count", s.reviewCount(u.user_id), "follower_count", s.followerCount(u.user_id)));
    }

    private Object editPost(JsonObject q, String caller) {
        Meal m = meal(need(q, "meal_id"));
        if (!m.user_id.equals(viewer(q, "user_id", caller))) {
            return obj("status", "failure", "message", "Only the author can edit this post");
        }
        JsonObject review = q.has("updated_review_details") ? q.getAsJsonObject("updated_review_details") : null;
        if (review != null) {
            if (str(review, "new_review") != null) {
                m.review = str(review, "new_review").trim();
            }
            if (intg(review, "new_rating", 0) > 0) {
                m.rating = intg(review, "new_rating", 0);
                m.review_id = m.review_id == null ? s.newId("review") : m.review_id;
                s.notifications.removeIf(n -> n.type.equals("unReviewed") && m.meal_id.equals(n.meal_id));
            }
        }
        JsonObject place = q.has("updated_restaurant_and_menu_details") ? q.getAsJsonObject("updated_restaurant_and_menu_details") : null;
        if (place != null) {
            JsonObject newPlace = place.has("new_restaurant_details") ? place.getAsJsonObject("new_restaurant_details") : new JsonObject();
            String placeId = str(place, "provider_restaurant_id") != null ? str(place, "provider_restaurant_id") : str(newPlace, "provider_restaurant_id");
            Restaurant r = s.findRestaurant(str(place, "new_restaurant_id"), placeId, null);
            if (r == null && (str(place, "new_restaurant_id") != null || placeId != null)) {
                throw new FunctionError("NotFound", "Unknown restaurant: " + (placeId != null ? placeId : str(place, "new_restaurant_id")));
            }
            r = r == null ? s.restaurants.get(m.restaurant_id) : r;
            JsonObject newItem = place.has("new_menu_item_details") ? place.getAsJsonObject("new_menu_item_details") : new JsonObject();
            String name = str(newItem, "menu_item_name") != null ? str(newItem, "menu_item_name") : str(place, "menu_item_name");
            MenuItem mi = name == null ? s.menuItems.get(m.menu_item_id) : s.menuItemByName(r.restaurant_id, name);
            if (mi == null || !mi.restaurant_id.equals(r.restaurant_id)) {
                mi = new MenuItem();
                mi.menu_item_id = s.newId("item");
                mi.restaurant_id = r.restaurant_id;
                mi.name = name != null ? name.trim() : s.menuItems.get(m.menu_item_id).name;
                mi.description = "";
                mi.price = "";
                mi.tags = tagIds(newItem.get("tags"));
                s.menuItems.put(mi.menu_item_id, mi);
            }
            m.restaurant_id = r.restaurant_id;
            m.menu_item_id = mi.menu_item_id;
            if (!mi.tags.isEmpty()) {
                m.tags = new ArrayList<>(mi.tags);
            }
        }
        m.last_updated = Store.now();
        return obj("status", "success", "message", "Post updated",
                "data", obj("menu_item_id", m.menu_item_id, "review_id", m.review_id, "restaurant_id", m.restaurant_id));
    }

    private Object deletePost(JsonObject q, String caller) {
        Meal m = meal(need(q, "meal_id"));
        if (!m.user_id.equals(viewer(q, "user_id", caller))) {
            return obj("status", "failure");
        }
        m.deleted = true;
        s.notifications.removeIf(n -> m.meal_id.equals(n.meal_id));
        return obj("status", "success");
    }

    // ---- reviews and ratings ----

    private Object saveReviews(JsonObject q) {
        Meal m = meal(need(q, "meal_id"));
        int rating = intg(q, "rating", 0);
        if (rating < 1 || rating > 5) {
            throw new FunctionError("ValidationError", "rating must be 1 to 5");
        }
        if (m.rating != null) {
            return obj("status", "failure", "message", "Dish has been already rated");
        }
        m.rating = rating;
        m.review = str(q, "review") == null ? "" : str(q, "review").trim();
        m.review_id = s.newId("review");
        m.last_updated = Store.now();
        s.notifications.removeIf(n -> n.type.equals("unReviewed") && m.meal_id.equals(n.meal_id));
        return obj("status", "success", "data", obj("review_id", m.review_id));
    }

    private Object editReview(JsonObject q) {
        Meal m = meal(need(q, "meal_id"));
        if ("delete".equals(str(q, "action"))) {
            m.review = "";
        } else {
            if (str(q, "new_review") != null) {
                m.review = str(q, "new_review").trim();
            }
            if (dbl(q, "new_rating") != null && dbl(q, "new_rating") >= 1) {
                m.rating = (int) Math.round(dbl(q, "new_rating"));
            }
        }
        return obj("status", "success");
    }

    private Object listReviews(JsonObject q, String caller) {
        String itemId = need(q, "menu_item_id");
        if (!s.menuItems.containsKey(itemId)) {
            throw new FunctionError("NotFound", "Unknown menu item: " + itemId);
        }
        String viewer = viewer(q, "user_id", caller);
        List<Meal> rated = ratings(itemId);
        List<Meal> shown = new ArrayList<>();
        for (Meal m : rated) {
            if (!m.meal_id.equals(str(q, "exclude_meal_id"))) {
                shown.add(m);
            }
        }
        shown.sort((a, b) -> upvotes(b) != upvotes(a) ? upvotes(b) - upvotes(a) : Long.compare(b.timestamp, a.timestamp));
        int limit = intg(q, "limit", 20) > 0 ? intg(q, "limit", 20) : 20;
        List<Object> data = new ArrayList<>();
        for (Meal m : shown.subList(0, Math.min(limit, shown.size()))) {
            User u = s.users.get(m.user_id);
            String[] urls = {m.image_url};
            int up = upvotes(m);
            int down = m.votes.size() - up;
            data.add(obj("image_url", urls, "medium_image_url", urls, "small_image_url", urls, "meal_id", m.meal_id,
                    "menu_item_id", m.menu_item_id, "restaurant_id", m.restaurant_id, "review", m.review, "review_id", m.review_id,
                    "user_first_name", u.first_name, "user_last_name", u.last_name, "user_image_url", u.image_url,
                    "action_marked", viewer == null || !m.votes.containsKey(viewer) ? "" : m.votes.get(viewer),
                    "user_age", null, "user_gender", u.gender, "user_id", u.user_id,
                    "last_image_updated_timestamp", String.valueOf(m.timestamp), "bio", u.bio, "user_email", u.email,
                    "last_updated", String.valueOf(m.last_updated), "timestamp", String.valueOf(m.timestamp),
                    "rating", m.rating.floatValue(), "score", up - down, "user_review_count", s.reviewCount(u.user_id),
                    "upvotes", up, "downvotes", down, "follower_count", s.followerCount(u.user_id),
                    "followee_count", s.followingCount(u.user_id), "is_following", viewer != null && s.follow(viewer, u.user_id) != null,
                    "reported_before", viewer != null && m.reports.containsKey(viewer)));
        }
        int[] stars = new int[6];
        int reviews = 0;
        for (Meal m : rated) {
            stars[Math.max(1, Math.min(5, m.rating))]++;
            if (m.review != null && !m.review.isEmpty()) {
                reviews++;
            }
        }
        float n = rated.size();
        return obj("status", "success", "data", data, "rating_distribution", obj("number_of_rating", rated.size(),
                "number_of_reviews", reviews, "avg_rating", n == 0 ? 0f : averageRating(itemId).floatValue(),
                "distribution", obj("rating_1", n == 0 ? 0f : stars[1] * 100 / n, "rating_2", n == 0 ? 0f : stars[2] * 100 / n,
                        "rating_3", n == 0 ? 0f : stars[3] * 100 / n, "rating_4", n == 0 ? 0f : stars[4] * 100 / n,
                        "rating_5", n == 0 ? 0f : stars[5] * 100 / n)));
    }

    private Object userActions(JsonObject q, String caller) {
        String voter = viewer(q, "user_id", caller);
        user(voter);
        String action = need(q, "action");
        if (!action.equals("helpful") && !action.equals("not helpful")) {
            throw new FunctionError("ValidationError", "Unknown action: " + action);
        }
        Meal target = str(q, "meal_id") != null ? meal(str(q, "meal_id")) : null;
        if (target == null) {
            String reviewId = need(q, "review_id");
            for (Meal m : s.meals.values()) {
                if (reviewId.equals(m.review_id) && !m.deleted) {
                    target = m;
                }
            }
            if (target == null) {
                throw new FunctionError("NotFound", "Unknown review: " + reviewId);
            }
        }
        target.votes.put(voter, action);
        return obj("status", "success");
    }

    // ---- feeds, reactions, comments ----

    private Object feed(JsonObject q, String caller, boolean following) {
        String viewer = viewer(q, "user_id", caller);
        int page = Math.max(1, intg(q, "page_number", 1));
        int limit = intg(q, "page_limit", 10) > 0 ? intg(q, "page_limit", 10) : 10;
        Set<String> items = q.has("filter_menu_item_ids") ? new HashSet<>(strings(q.get("filter_menu_item_ids"))) : null;
        Set<String> authors = q.has("filter_user_ids") ? new HashSet<>(strings(q.get("filter_user_ids"))) : null;
        boolean withReported = bool(q, "get_reported_meal");
        Double lat = dbl(q, "latitude");
        Double lng = dbl(q, "longitude");
        List<Meal> list = new ArrayList<>();
        long lastReport = 0;
        for (Meal m : s.meals.values()) {
            if (viewer != null && m.reports.containsKey(viewer)) {
                lastReport = Math.max(lastReport, m.reports.get(viewer));
                if (!withReported) {
                    continue;
                }
            }
            if (m.live() && (items == null || items.contains(m.menu_item_id)) && (authors == null || authors.contains(m.user_id))
                    && (!following || viewer != null && s.follow(viewer, m.user_id) != null)) {
                list.add(m);
            }
        }
        // posts of the same second: the one stored last comes first
        Collections.reverse(list);
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            data.add(feedModel(list.get(i), viewer, lat, lng));
        }
        return obj("status", "success", "last_reported_timestamp", lastReport == 0 ? null : String.valueOf(lastReport), "data", data);
    }

    private Object fetchFeedDetails(JsonObject q, String caller) {
        Meal m = meal(need(q, "meal_id"));
        return obj("status", "success", "data", feedModel(m, viewer(q, "login_user_id", caller), dbl(q, "latitude"), dbl(q, "longitude")));
    }

    private Map<String, Object> feedModel(Meal m, String viewer, Double lat, Double lng) {
        User u = s.users.get(m.user_id);
        Restaurant r = s.restaurants.get(m.restaurant_id);
        MenuItem mi = s.menuItems.get(m.menu_item_id);
        Follow f = viewer == null ? null : s.follow(viewer, m.user_id);
        List<Object> reactors = new ArrayList<>();
        List<String> yummers = new ArrayList<>(m.yums.keySet());
        Collections.reverse(yummers);
        for (String id : yummers.subList(0, Math.min(3, yummers.size()))) {
            User y = s.users.get(id);
            reactors.add(obj("user_first_name", y.first_name, "user_last_name", y.last_name, "user_image_url", y.image_url, "user_id", y.user_id));
        }
        Double distance = miles(lat, lng, r);
        return obj("follow_id", f == null ? null : f.follow_id, "image_url", m.image_url, "image_id", m.image_id,
                "restaurant_name", r.name, "restaurant_id", r.restaurant_id,
                "user_reaction", viewer != null && m.yums.containsKey(viewer) ? "yum" : null,
                "menu_item_name", mi.name, "menu_item_id", mi.menu_item_id, "address", r.address,
                "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng), "meal_id", m.meal_id, "user_id", m.user_id,
                "timestamp", String.valueOf(m.timestamp), "user_image_url", u.image_url, "user_first_name", u.first_name,
                "user_last_name", u.last_name, "last_updated", String.valueOf(m.last_updated), "tags", tagList(m.tags),
                "review", m.review, "rating", m.rating, "yum_count", m.yums.size(), "follower_count", s.followerCount(u.user_id),
                "followee_count", s.followingCount(u.user_id), "comments_count", m.comments.size(),
                "google_vision_status", m.vision, "user_review_count", s.reviewCount(u.user_id), "is_following", f != null,
                "place_id", r.place_id, "distance", distance == null ? null : distance.floatValue(), "reactor_details", reactors,
                "reviews_count", ratings(mi.menu_item_id).size(), "review_id", m.review_id);
    }

    private Object saveReactions(JsonObject q) {
        Meal m = meal(need(q, "meal_id"));
        User reactor = user(need(q, "reactor_user_id"));
        String type = str(q, "reaction_type");
        if (type != null && !type.isEmpty()) {
            if (!m.yums.containsKey(reactor.user_id)) {
                m.yums.put(reactor.user_id, Store.now());
                if (!reactor.user_id.equals(m.user_id)) {
                    s.notify(m.user_id, "reaction", m.meal_id, reactor.user_id);
                }
            }
            return obj("status", "success", "message", "Reaction saved");
        }
        m.yums.remove(reactor.user_id);
        s.notifications.removeIf(n -> n.type.equals("reaction") && m.meal_id.equals(n.meal_id) && reactor.user_id.equals(n.from_user_id));
        return obj("status", "success", "message", "Reaction removed");
    }

    private Object fetchReactorList(JsonObject q, String caller) {
        Meal m = meal(need(q, "meal_id"));
        String viewer = viewer(q, "user_id", caller);
        int limit = intg(q, "limit", 20) > 0 ? intg(q, "limit", 20) : 20;
        List<String> yummers = new ArrayList<>(m.yums.keySet());
        Collections.reverse(yummers);
        List<Object> data = new ArrayList<>();
        for (String id : yummers.subList(0, Math.min(limit, yummers.size()))) {
            User u = s.users.get(id);
            data.add(obj("user_id", u.user_id, "user_email", u.email, "user_first_name", u.first_name, "user_last_name", u.last_name,
                    "user_image_url", u.image_url, "user_age", null, "user_gender", u.gender,
                    "user_review_count", s.reviewCount(u.user_id), "is_following", viewer != null && s.follow(viewer, u.user_id) != null,
                    "timestamp", m.yums.get(id)));
        }
        return obj("status", "success", "data", data);
    }

    private Object saveComment(JsonObject q) {
        Meal m = meal(need(q, "meal_id"));
        User u = user(need(q, "commenter_user_id"));
        String text = need(q, "comment_text").trim();
        if (text.isEmpty()) {
            throw missing("comment_text");
        }
        Comment c = new Comment();
        c.comment_id = s.newId("comment");
        c.meal_id = m.meal_id;
        c.user_id = u.user_id;
        c.text = text;
        c.created_at = Store.now();
        c.updated_at = c.created_at;
        m.comments.add(c);
        if (!u.user_id.equals(m.user_id)) {
            s.notify(m.user_id, "comment", m.meal_id, u.user_id).comment_id = c.comment_id;
        }
        return obj("status", "success", "data", obj("comment_id", c.comment_id));
    }

    private Object fetchComments(JsonObject q, String caller) {
        Meal m = meal(need(q, "meal_id"));
        String viewer = viewer(q, "login_user_id", caller);
        int limit = intg(q, "limit", 10) > 0 ? intg(q, "limit", 10) : 10;
        boolean latestFirst = bool(q, "latest_first");
        JsonObject key = q.has("LastEvaluatedKey") && q.get("LastEvaluatedKey").isJsonObject() ? q.getAsJsonObject("LastEvaluatedKey") : null;
        List<Comment> all = m.comments;
        int keyIndex = -1;
        for (int i = 0; key != null && i < all.size(); i++) {
            if (all.get(i).comment_id.equals(str(key, "comment_id"))) {
                keyIndex = i;
            }
        }
        int from;
        int to;
        if (latestFirst) {
            to = key == null ? all.size() : Math.max(0, keyIndex);
            from = Math.max(0, to - limit);
        } else {
            from = key == null ? 0 : keyIndex + 1;
            to = Math.min(all.size(), from + limit);
        }
        List<Object> data = new ArrayList<>();
        for (Comment c : all.subList(from, to)) {
            User u = s.users.get(c.user_id);
            data.add(obj("comment_text", c.text, "comment_id", c.comment_id, "commenter_first_name", u.first_name,
                    "commenter_last_name", u.last_name, "commenter_image_url", u.image_url, "commenter_user_id", u.user_id,
                    "commenter_age", null, "commenter_email", u.email, "meal_id", m.meal_id, "created_at", c.created_at,
                    "updated_at", c.updated_at, "edited", c.updated_at != c.created_at, "commenter_bio", u.bio,
                    "commenter_review_count", s.reviewCount(u.user_id),
                    "is_following", viewer != null && s.follow(viewer, u.user_id) != null));
        }
        Comment next = latestFirst ? (from > 0 ? all.get(from) : null) : (to < all.size() ? all.get(to - 1) : null);
        return obj("status", "success", "data", data, "LastEvaluatedKey", next == null ? null
                : obj("meal_id", m.meal_id, "comment_id", next.comment_id, "created_at", next.created_at));
    }

    // ---- notifications and reports ----

    private Object fetchNotifications(JsonObject q, String caller) {
        User u = user(viewer(q, "user_id", caller));
        if (bool(q, "unread_count")) {
            return obj("status", "success", "data", obj("count", u.unread));
        }
        Map<String, List<Notification>> groups = new LinkedHashMap<>();
        for (Notification n : s.notifications) {
            if (!n.user_id.equals(u.user_id) || n.meal_id != null && s.liveMeal(n.meal_id) == null) {
                continue;
            }
            String key = n.type.equals("reaction") || n.type.equals("comment") ? n.type + "/" + n.meal_id : n.id;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(n);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (List<Notification> group : groups.values()) {
            data.add(notification(group, u));
        }
        data.sort((a, b) -> Long.compare((Long) b.get("created_timestamp"), (Long) a.get("created_timestamp")));
        return obj("status", "success", "data", data);
    }

    private Map<String, Object> notification(List<Notification> group, User me) {
        Notification last = group.get(group.size() - 1);
        List<String> ids = new ArrayList<>();
        boolean read = true;
        for (Notification n : group) {
            ids.add(n.id);
            read &= n.read;
        }
        Map<String, Object> o = obj("notification_ids", ids, "notification_type", last.type, "notification_read_status", read,
                "created_timestamp", last.created);
        Meal m = last.meal_id == null ? null : s.meals.get(last.meal_id);
        if (m != null) {
            User creator = s.users.get(m.user_id);
            Restaurant r = s.restaurants.get(m.restaurant_id);
            MenuItem mi = s.menuItems.get(m.menu_item_id);
            List<String> recent = new ArrayList<>(m.yums.keySet());
            Collections.reverse(recent);
            o.putAll(obj("meal_id", m.meal_id, "image_url", m.image_url, "image_id", m.image_id, "image_status", m.vision,
                    "google_vision_status", m.vision, "meal_creator_user_id", creator.user_id,
                    "meal_creator_first_name", creator.first_name, "meal_creator_last_name", creator.last_name,
                    "restaurant_id", r.restaurant_id, "restaurant_name", r.name, "address", r.address,
                    "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng), "provider_restaurant_id", r.place_id,
                    "menu_item_id", mi.menu_item_id, "menu_item_name", mi.name, "rating", m.rating == null ? null : m.rating.floatValue(),
                    "review", m.review, "reviews_count", ratings(mi.menu_item_id).size(), "cuisine_type", null,
                    "menu_item_details", obj("menu_item_id", mi.menu_item_id, "symbol", mi.symbol, "menu_item_name", mi.name,
                            "price", mi.price, "description", mi.description, "category", null, "new_item", false, "tags", tagList(mi.tags)),
                    "restaurant_details", obj("restaurant_name", r.name, "address", r.address),
                    "review_details", obj("review", m.review, "rating", m.rating == null ? null : m.rating.floatValue()),
                    "yum_count", m.yums.size(), "meh_count", 0, "yuk_count", 0,
                    "recent_reacted_users", recent.subList(0, Math.min(3, recent.size()))));
        }
        User from = last.from_user_id == null ? null : s.users.get(last.from_user_id);
        switch (last.type) {
            case "reaction":
                o.putAll(obj("last_reacted_time", last.created, "last_user_first_name", from.first_name,
                        "last_user_last_name", from.last_name, "last_user_image_url", from.image_url));
                break;
            case "comment":
                List<Object> commenters = new ArrayList<>();
                List<String> commentIds = new ArrayList<>();
                for (Notification n : group) {
                    commenters.add(obj("commenter_user_id", n.from_user_id));
                    commentIds.add(n.comment_id);
                }
                o.putAll(obj("notifications", commenters, "comment_ids", commentIds, "commenter_first_name", from.first_name,
                        "commenter_last_name", from.last_name, "commenter_image_url", from.image_url, "commenter_user_id", from.user_id,
                        "last_user_first_name", from.first_name, "last_user_last_name", from.last_name,
                        "last_user_image_url", from.image_url));
                break;
            case "follow":
                o.putAll(obj("follower_user_id", from.user_id, "is_following", s.follow(me.user_id, from.user_id) != null,
                        "follower_first_name", from.first_name, "follower_last_name", from.last_name,
                        "follower_image_url", from.image_url, "follow_id", last.follow_id,
                        "follower_count", s.followerCount(from.user_id), "reviews_count", s.reviewCount(from.user_id)));
                break;
            case "moderation":
            case "rejected":
                o.putAll(obj("moderation_status", last.moderation_status, "reporting_user", obj("reporting_user_id", last.reporting_user_id)));
                break;
            case "event":
                o.putAll(obj("event_name", s.event.get("event_name").getAsString(), "active", s.event.get("active").getAsBoolean(),
                        "title", s.event.get("title").getAsString(), "text", s.event.get("text").getAsString(),
                        "buttons", s.event.get("option_buttons")));
                break;
            default:
                break;
        }
        return o;
    }

    private Object markIssueRead(JsonObject q, String caller) {
        String viewer = viewer(q, "user_id", caller);
        Set<String> ids = q.has("notification_ids") ? new HashSet<>(strings(q.get("notification_ids"))) : new HashSet<>();
        String followId = str(q, "follow_id");
        String mealId = str(q, "meal_id");
        String type = str(q, "notification_type");
        if (ids.isEmpty() && followId == null && mealId == null) {
            throw missing("notification_ids");
        }
        for (Notification n : s.notifications) {
            boolean sameType = type == null || type.equals(n.type) || (type + n.type).matches("(moderation|rejected){2}");
            if ((viewer == null || n.user_id.equals(viewer)) && (ids.contains(n.id) || n.follow_id != null
                    && (ids.contains(n.follow_id) || n.follow_id.equals(followId)) || mealId != null && mealId.equals(n.meal_id) && sameType)) {
                n.read = true;
            }
        }
        return obj("status", "success");
    }

    private Object reportIssue(JsonObject q) {
        Meal m = meal(need(q, "meal_id"));
        User reporter = user(need(q, "reporting_user_id"));
        JsonObject reason = q.has("reporting_reason") ? q.getAsJsonObject("reporting_reason") : new JsonObject();
        if (m.reports.containsKey(reporter.user_id)) {
            return obj("status", "failure", "message", "Already reported");
        }
        m.reports.put(reporter.user_id, Store.now());
        Notification n = s.notify(m.user_id, "moderation", m.meal_id, null);
        n.reporting_user_id = reporter.user_id;
        if (bool(reason, "inappropriate") || bool(reason, "offensive")) {
            m.rejected = true;
            n.moderation_status = "rejected";
        } else {
            n.moderation_status = "approved";
        }
        return obj("status", "success");
    }

    private Object reportedMeals(JsonObject q, String caller) {
        String viewer = viewer(q, "user_id", caller);
        List<String> ids = new ArrayList<>();
        for (Meal m : s.meals.values()) {
            if (viewer != null && m.reports.containsKey(viewer)) {
                ids.add(m.meal_id);
            }
        }
        return obj("status", "success", "data", obj("meal_ids", ids));
    }

    // ---- searches ----

    private Object searchAutocomplete(JsonObject q) {
        String text = str(q, "search_text") == null ? "" : str(q, "search_text").trim().toLowerCase(Locale.US);
        Map<String, List<MenuItem>> byName = new LinkedHashMap<>();
        for (MenuItem m : s.menuItems.values()) {
            if (!text.isEmpty() && m.name.toLowerCase(Locale.US).contains(text)) {
                byName.computeIfAbsent(m.name.toLowerCase(Locale.US), k -> new ArrayList<>()).add(m);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (List<MenuItem> same : byName.values()) {
            List<String> ids = new ArrayList<>();
            for (MenuItem m : same) {
                ids.add(m.menu_item_id);
            }
            data.add(obj("dish_name", same.get(0).name, "count", same.size(), "menu_item_ids", ids));
        }
        data.sort((a, b) -> (Integer) b.get("count") - (Integer) a.get("count"));
        return obj("status", "success", "data", data);
    }

    private Object elasticSearch(JsonObject q) {
        Double lat = dbl(q, "user_latitude");
        Double lng = dbl(q, "user_longitude");
        String text = str(q, "search_text") == null ? "" : str(q, "search_text").trim().toLowerCase(Locale.US);
        List<String> tagIds = q.has("tag_ids") ? strings(q.get("tag_ids")) : new ArrayList<>();
        boolean wildcard = bool(q, "wildcard");
        boolean nearby = text.isEmpty() && tagIds.isEmpty();
        List<Map<String, Object>> results = new ArrayList<>();
        for (Restaurant r : byDistance(lat, lng)) {
            boolean restaurantHit = nearby || !Collections.disjoint(r.tags, tagIds)
                    || wildcard && !text.isEmpty() && (r.name.toLowerCase(Locale.US).contains(text) || tagNamesMatch(r.tags, text));
            // The restaurant's own card leads its dishes, so the app files the group under restaurants.
            if (restaurantHit) {
                results.add(searchItem(r, null, lat, lng));
            }
            for (MenuItem m : s.menuOf(r.restaurant_id)) {
                String name = m.name.toLowerCase(Locale.US);
                boolean hit = nearby || !Collections.disjoint(m.tags, tagIds) || !text.isEmpty() && (wildcard
                        ? name.contains(text) || m.description.toLowerCase(Locale.US).contains(text) || tagNamesMatch(m.tags, text)
                        || r.name.toLowerCase(Locale.US).contains(text) : tagIds.isEmpty() && name.equals(text));
                if (hit) {
                    results.add(searchItem(r, m, lat, lng));
                }
            }
        }
        int limit = intg(q, "page_limit", 50) > 0 ? intg(q, "page_limit", 50) : 50;
        int page = Math.max(1, intg(q, "page_number", 1));
        List<Object> data = new ArrayList<>(results.subList(Math.min(results.size(), (page - 1) * limit), Math.min(results.size(), page * limit)));
        return obj("status", "success", "data", data);
    }

    private Map<String, Object> searchItem(Restaurant r, MenuItem m, Double lat, Double lng) {
        List<Meal> posts = new ArrayList<>();
        for (MenuItem item : m == null ? s.menuOf(r.restaurant_id) : Collections.singletonList(m)) {
            posts.addAll(s.liveMealsOfItem(item.menu_item_id));
        }
        posts.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        Meal latest = posts.isEmpty() ? null : posts.get(0);
        Double distance = miles(lat, lng, r);
        return obj("menu_item_id", m == null ? r.restaurant_id : m.menu_item_id, "_score", "1.0", "open_now", r.open_now,
                "menu_item_name", m == null ? r.name : m.name, "timestamp", latest == null ? null : String.valueOf(latest.timestamp),
                "restaurant_name", r.name, "distance", distance == null ? null : String.format(Locale.US, "%.2f", distance),
                "reviews_count", m == null ? 0 : ratings(m.menu_item_id).size(), "place_id", r.place_id,
                "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng), "restaurant_id", r.restaurant_id,
                "vicinity", r.address, "is_restaurant_card", m == null, "average_rating", m == null ? null : averageRating(m.menu_item_id),
                "tags", tagList(m == null ? r.tags : m.tags), "created_by", latest == null ? null : latest.user_id,
                "provider_restaurant_id", r.place_id, "created_date", latest == null ? null : String.valueOf(latest.timestamp),
                "image_url", latest == null ? null : latest.image_url, "address", r.address);
    }

    // ---- helpers ----

    private Map<String, Object> person(String userId, String viewer) {
        User u = s.users.get(userId);
        return obj("first_name", u.first_name, "last_name", u.last_name, "user_id", u.user_id, "image_url", u.image_url,
                "is_following", viewer != null && s.follow(viewer, u.user_id) != null, "review_count", s.reviewCount(u.user_id),
                "bio", u.bio, "follower_count", s.followerCount(u.user_id), "followee_count", s.followingCount(u.user_id));
    }

    private List<Meal> ratings(String menuItemId) {
        List<Meal> list = new ArrayList<>();
        for (Meal m : s.liveMealsOfItem(menuItemId)) {
            if (m.rating != null) {
                list.add(m);
            }
        }
        return list;
    }

    private Double averageRating(String menuItemId) {
        List<Meal> rated = ratings(menuItemId);
        double sum = 0;
        for (Meal m : rated) {
            sum += m.rating;
        }
        return rated.isEmpty() ? 0.0 : Math.round(sum / rated.size() * 10) / 10.0;
    }

    private static int upvotes(Meal m) {
        return Collections.frequency(m.votes.values(), "helpful");
    }

    private boolean tagNamesMatch(List<String> tagIds, String text) {
        for (String t : tagIds) {
            if (s.tags.containsKey(t) && s.tags.get(t).tag_name.toLowerCase(Locale.US).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private List<Object> tagList(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Tag t = s.tags.get(id);
            if (t != null) {
                list.add(obj("tag_id", t.tag_id, "tag_name", t.tag_name));
            }
        }
        return list;
    }

    /** Tag ids from an array of tag objects, tag ids or tag names; unknown names become new tags. */
    private List<String> tagIds(JsonElement tags) {
        List<String> ids = new ArrayList<>();
        if (tags == null || !tags.isJsonArray()) {
            return ids;
        }
        for (JsonElement e : tags.getAsJsonArray()) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "tag_id") : e.isJsonNull() ? null : e.getAsString();
            String name = e.isJsonObject() ? str(e.getAsJsonObject(), "tag_name") : id;
            Tag t = id == null ? null : s.tagByIdOrName(id);
            if (t == null && name != null) {
                t = new Tag();
                t.tag_id = id != null && e.isJsonObject() ? id : s.newId("tag");
                t.tag_name = name;
                t.tag_rank = s.tags.size() + 1;
                s.tags.put(t.tag_id, t);
            }
            if (t != null && !ids.contains(t.tag_id)) {
                ids.add(t.tag_id);
            }
        }
        return ids;
    }

    private List<Restaurant> byDistance(Double lat, Double lng) {
        List<Restaurant> list = new ArrayList<>(s.restaurants.values());
        if (lat != null && lng != null) {
            list.sort((a, b) -> Double.compare(miles(lat, lng, a), miles(lat, lng, b)));
        }
        return list;
    }

    /** Great-circle distance in miles from a point to a restaurant; null without a point. */
    static Double miles(Double lat, Double lng, Restaurant r) {
        if (lat == null || lng == null) {
            return null;
        }
        return Maps.meters(lat, lng, r.lat, r.lng) / 1609.344;
    }

    private byte[] decodeImage(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (bytes.length == 0) {
                throw missing("image");
            }
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new FunctionError("ValidationError", "image is not Base64");
        }
    }

    private User user(String id) {
        User u = id == null ? null : s.users.get(id);
        if (u == null) {
            throw new FunctionError("NotFound", "Unknown user: " + id);
        }
        return u;
    }

    private Meal meal(String id) {
        Meal m = s.liveMeal(id);
        if (m == null) {
            throw new FunctionError("NotFound", "Unknown meal: " + id);
        }
        return m;
    }

    private static void setField(User u, String key, String value) {
        switch (key) {
            case "email": u.email = value; break;
            case "gender": u.gender = value; break;
            case "bio": u.bio = value; break;
            case "website": u.website = value; break;
            default: u.phone = value; break;
        }
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private static FunctionError missing(String field) {
        return new FunctionError("ValidationError", "Missing required field: " + field);
    }

    private static String viewer(JsonObject q, String key, String caller) {
        return str(q, key) != null ? str(q, key) : caller;
    }

    static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive() || e.getAsString().isEmpty()) {
            return null;
        }
        return e.getAsString();
    }

    private static String need(JsonObject q, String key) {
        String value = str(q, key);
        if (value == null) {
            throw missing(key);
        }
        return value;
    }

    private static boolean bool(JsonObject q, String key) {
        String value = str(q, key);
        return value != null && (value.equals("true") || value.equals("1"));
    }

    private static Double dbl(JsonObject q, String key) {
        try {
            return str(q, key) == null ? null : Double.valueOf(str(q, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intg(JsonObject q, String key, int fallback) {
        Double value = dbl(q, key);
        return value == null ? fallback : value.intValue();
    }

    private static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        } else if (e != null && e.isJsonPrimitive()) {
            list.add(e.getAsString());
        }
        return list;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
