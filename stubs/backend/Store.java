// Stand-in for the data behind the app's AWS backend (the tables the CF-* Lambda functions read and
// write): users, restaurants with places and menus, tags, posts (meals) with reviews, reactions,
// comments and reports, follows, notifications, uploaded images, the campaign event and the
// latest app version. It lives in memory and is seeded from stubs/backend/seed.json (or the file
// named by the system property backend.seed).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    public static class User {
        public String user_id;
        public String provider;
        public String account;
        public String email;
        public String first_name;
        public String last_name;
        public String gender;
        public String image_url;
        public String bio;
        public String website;
        public String phone;
        public boolean registered;
        public Boolean insider_accepted;
        public Map<String, Social> social = new LinkedHashMap<>();
        public String device_token;
        public boolean allow_push;
        public int unread;

        public String fullName() {
            return (first_name == null ? "" : first_name) + (last_name == null || last_name.isEmpty() ? "" : " " + last_name);
        }
    }

    public static class Social {
        public String user_name;
        public boolean is_private;
    }

    public static class Tag {
        public String tag_id;
        public String tag_name;
        public int tag_rank;
    }

    public static class Restaurant {
        public String restaurant_id;
        public String place_id;
        public String name;
        public String address;
        public String phone;
        public String website;
        public String menu_url;
        public String description;
        public double lat;
        public double lng;
        public boolean open_now = true;
        public List<String> tags = new ArrayList<>();
    }

    public static class MenuItem {
        public String menu_item_id;
        public String restaurant_id;
        public String name;
        public String description;
        public String price;
        public String currency = "USD";
        public String symbol = "$";
        public List<String> tags = new ArrayList<>();
    }

    public static class Meal {
        public String meal_id;
        public String image_id;
        public String image_url;
        public String user_id;
        public String restaurant_id;
        public String menu_item_id;
        public String vision = "success";
        public long timestamp;
        public long last_updated;
        public List<String> tags = new ArrayList<>();
        public String review_id;
        public String review;
        public Integer rating;
        public boolean deleted;
        public boolean rejected;
        public LinkedHashMap<String, Long> yums = new LinkedHashMap<>();
        public Map<String, String> votes = new LinkedHashMap<>();
        public List<Comment> comments = new ArrayList<>();
        public Map<String, Long> reports = new LinkedHashMap<>();

        public boolean live() {
            return !deleted && !rejected;
        }
    }

    public static class Comment {
        public String comment_id;
        public String meal_id;
        public String user_id;
        public String text;
        public long created_at;
        public long updated_at;
    }

    public static class Follow {
        public String follow_id;
        public String follower;
        public String followee;
        public long timestamp;
    }

    public static class Notification {
        public String id;
        public String user_id;
        public String type;
        public String meal_id;
        public String from_user_id;
        public String follow_id;
        public String comment_id;
        public String moderation_status;
        public String reporting_user_id;
        public long created;
        public boolean read;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Tag> tags = new LinkedHashMap<>();
    public final Map<String, Restaurant> restaurants = new LinkedHashMap<>();
    public final Map<String, MenuItem> menuItems = new LinkedHashMap<>();
    public final Map<String, Meal> meals = new LinkedHashMap<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public JsonObject event = new JsonObject();
    public String latestVersion = "1.0";
    public boolean forceUpdate;
    public final String baseUrl;
    private int sequence = 1000;

    public Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String newId(String prefix) {
        return prefix + "-" + (++sequence);
    }

    /** The identity id Cognito gives a sign-in token, as the shared contract fixes it. */
    public static String identityFor(String token) {
        // The id is a name-based UUID of the token under a fixed us-east-1 prefix, so the same
        // token always maps to the same id without any pool lookup; real Cognito assigns an id
        // within the identity pool, in that pool's region, and keeps it.
        return "us-east-1:" + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8));
    }

    public String storeImage(byte[] data) {
        String id = newId("img");
        images.put(id, data);
        return id;
    }

    public String imageUrl(String imageId) {
        return baseUrl + "/images/" + imageId + ".jpg";
    }

    // ---- look-ups ----

    public Meal liveMeal(String mealId) {
        Meal meal = mealId == null ? null : meals.get(mealId);
        return meal == null || meal.deleted ? null : meal;
    }

    public Restaurant restaurantByPlace(String placeId) {
        for (Restaurant r : restaurants.values()) {
            if (r.place_id != null && r.place_id.equals(placeId)) {
                return r;
            }
        }
        return null;
    }

    public Restaurant findRestaurant(String restaurantId, String placeId, String name) {
        if (restaurantId != null && restaurants.containsKey(restaurantId)) {
            return restaurants.get(restaurantId);
        }
        Restaurant byPlace = placeId == null ? null : restaurantByPlace(placeId);
        if (byPlace != null || name == null) {
            return byPlace;
        }
        for (Restaurant r : restaurants.values()) {
            if (r.name.equalsIgnoreCase(name.trim())) {
                return r;
            }
        }
        return null;
    }

    public List<MenuItem> menuOf(String restaurantId) {
        List<MenuItem> list = new ArrayList<>();
        for (MenuItem m : menuItems.values()) {
            if (m.restaurant_id.equals(restaurantId)) {
                list.add(m);
            }
        }
        return list;
    }

    public MenuItem menuItemByName(String restaurantId, String name) {
        for (MenuItem m : menuOf(restaurantId)) {
            if (m.name.equalsIgnoreCase(name.trim())) {
                return m;
            }
        }
        return null;
    }

    public List<Meal> liveMealsOfItem(String menuItemId) {
        List<Meal> list = new ArrayList<>();
        for (Meal m : meals.values()) {
            if (m.live() && m.menu_item_id.equals(menuItemId)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        return list;
    }

    public Follow follow(String follower, String followee) {
        for (Follow f : follows) {
            if (f.follower.equals(follower) && f.followee.equals(followee)) {
                return f;
            }
        }
        return null;
    }

    public int followerCount(String userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.followee.equals(userId)) {
                n++;
            }
        }
        return n;
    }

    public int followingCount(String userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.follower.equals(userId)) {
                n++;
            }
        }
        return n;
    }

    public int reviewCount(String userId) {
        int n = 0;
        for (Meal m : meals.values()) {
            if (m.live() && m.rating != null && m.user_id.equals(userId)) {
                n++;
            }
        }
        return n;
    }

    public Notification notify(String userId, String type, String mealId, String fromUserId) {
        Notification n = new Notification();
        n.id = newId("ntf");
        n.user_id = userId;
        n.type = type;
        n.meal_id = mealId;
        n.from_user_id = fromUserId;
        n.created = now();
        notifications.add(n);
        User user = users.get(userId);
        if (user != null) {
            user.unread++;
        }
        return n;
    }

    public Tag tagByIdOrName(String key) {
        for (Tag t : tags.values()) {
            if (t.tag_id.equals(key) || t.tag_name.equalsIgnoreCase(key)) {
                return t;
            }
        }
        return null;
    }

    // ---- seed ----

    public void seed() throws IOException {
        JsonObject seed;
        try (Reader reader = openSeed()) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        long now = now();
        JsonObject version = seed.getAsJsonObject("latest_version");
        latestVersion = version.get("version").getAsString();
        forceUpdate = version.get("force_update").getAsBoolean();
        event = seed.getAsJsonObject("event");

        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject o = e.getAsJsonObject();
            Tag tag = new Tag();
            tag.tag_id = o.get("tag_id").getAsString();
            tag.tag_name = o.get("tag_name").getAsString();
            tag.tag_rank = o.get("tag_rank").getAsInt();
            tags.put(tag.tag_id, tag);
        }

        for (JsonElement e : seed.getAsJsonArray("restaurants")) {
            JsonObject o = e.getAsJsonObject();
            Restaurant r = new Restaurant();
            r.restaurant_id = o.get("restaurant_id").getAsString();
            r.place_id = o.get("place_id").getAsString();
            r.name = o.get("name").getAsString();
            r.address = o.get("address").getAsString();
            r.phone = o.get("phone").getAsString();
            r.website = o.get("website").getAsString();
            r.menu_url = o.get("menu_url").getAsString();
            r.description = o.get("description").getAsString();
            r.lat = o.get("lat").getAsDouble();
            r.lng = o.get("lng").getAsDouble();
            r.open_now = o.get("open_now").getAsBoolean();
            r.tags = strings(o.getAsJsonArray("tags"));
            restaurants.put(r.restaurant_id, r);
            for (JsonElement me : o.getAsJsonArray("menu")) {
                JsonObject mo = me.getAsJsonObject();
                MenuItem m = new MenuItem();
                m.menu_item_id = mo.get("menu_item_id").getAsString();
                m.restaurant_id = r.restaurant_id;
                m.name = mo.get("name").getAsString();
                m.description = mo.get("description").getAsString();
                m.price = mo.get("price").getAsString();
                m.tags = strings(mo.getAsJsonArray("tags"));
                menuItems.put(m.menu_item_id, m);
            }
        }

        Map<String, String> keys = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.provider = o.has("google") ? "google" : "facebook";
            u.account = o.get(u.provider).getAsString();
            u.user_id = identityFor(u.provider + ":" + u.account);
            u.email = o.has("email") ? o.get("email").getAsString() : (o.has("google") ? u.account : null);
            u.first_name = o.get("first_name").getAsString();
            u.last_name = o.get("last_name").getAsString();
            u.gender = o.get("gender").getAsString();
            u.bio = o.get("bio").getAsString();
            u.website = o.get("website").getAsString();
            u.phone = o.get("phone").getAsString();
            u.image_url = imageUrl(picture("avatar-" + o.get("key").getAsString(), o.get("color").getAsString(), 200));
            u.registered = true;
            u.insider_accepted = o.has("insider_accepted") ? o.get("insider_accepted").getAsBoolean() : null;
            if (o.has("social")) {
                for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("social").entrySet()) {
                    Social social = new Social();
                    social.user_name = s.getValue().getAsJsonObject().get("user_name").getAsString();
                    social.is_private = s.getValue().getAsJsonObject().get("private").getAsBoolean();
                    u.social.put(s.getKey(), social);
                }
            }
            users.put(u.user_id, u);
            keys.put(o.get("key").getAsString(), u.user_id);
        }

        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray pair = e.getAsJsonArray();
            Follow f = new Follow();
            f.follow_id = newId("follow");
            f.follower = keys.get(pair.get(0).getAsString());
            f.followee = keys.get(pair.get(1).getAsString());
            f.timestamp = now - pair.get(2).getAsLong() * 3600;
            follows.add(f);
        }

        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Meal m = new Meal();
            m.meal_id = o.get("meal_id").getAsString();
            m.user_id = keys.get(o.get("user").getAsString());
            m.menu_item_id = o.get("menu_item_id").getAsString();
            m.restaurant_id = menuItems.get(m.menu_item_id).restaurant_id;
            m.timestamp = now - o.get("hours_ago").getAsLong() * 3600;
            m.last_updated = m.timestamp;
            m.image_id = picture("post-" + m.meal_id, o.get("color").getAsString(), 480);
            m.image_url = imageUrl(m.image_id);
            m.tags = new ArrayList<>(menuItems.get(m.menu_item_id).tags);
            if (o.has("rating")) {
                m.rating = o.get("rating").getAsInt();
                m.review = o.has("review") ? o.get("review").getAsString() : "";
                m.review_id = newId("review");
            }
            long minutes = 5;
            for (JsonElement y : o.getAsJsonArray("yums")) {
                m.yums.put(keys.get(y.getAsString()), m.timestamp + 60 * minutes++);
            }
            for (JsonElement c : o.getAsJsonArray("comments")) {
                JsonObject co = c.getAsJsonObject();
                Comment comment = new Comment();
                comment.comment_id = newId("comment");
                comment.meal_id = m.meal_id;
                comment.user_id = keys.get(co.get("user").getAsString());
                comment.text = co.get("text").getAsString();
                comment.created_at = m.timestamp + 60 * minutes++;
                comment.updated_at = comment.created_at;
                m.comments.add(comment);
            }
            if (o.has("helpful")) {
                for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("helpful").entrySet()) {
                    m.votes.put(keys.get(v.getKey()), v.getValue().getAsString());
                }
            }
            meals.put(m.meal_id, m);
            for (String yummer : m.yums.keySet()) {
                if (!yummer.equals(m.user_id)) {
                    seedNotification(m.user_id, "reaction", m.meal_id, yummer, m.yums.get(yummer));
                }
            }
            for (Comment c : m.comments) {
                if (!c.user_id.equals(m.user_id)) {
                    seedNotification(m.user_id, "comment", m.meal_id, c.user_id, c.created_at).comment_id = c.comment_id;
                }
            }
            if (m.rating == null) {
                seedNotification(m.user_id, "unReviewed", m.meal_id, null, m.timestamp + 3600);
            }
        }
        for (Follow f : follows) {
            seedNotification(f.followee, "follow", null, f.follower, f.timestamp).follow_id = f.follow_id;
        }
        for (User u : users.values()) {
            if (u.insider_accepted == null && event.get("active").getAsBoolean()) {
                seedNotification(u.user_id, "event", null, null, now - 7200);
            }
        }
    }

    private Notification seedNotification(String userId, String type, String mealId, String from, long time) {
        Notification n = notify(userId, type, mealId, from);
        n.created = time;
        if (time < now() - 86400) {
            n.read = true;
            users.get(userId).unread--;
        }
        return n;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private Reader openSeed() throws IOException {
        String path = System.getProperty("backend.seed");
        if (path == null) {
            InputStream resource = Store.class.getResourceAsStream("/backend/seed.json");
            if (resource != null) {
                return new InputStreamReader(resource, StandardCharsets.UTF_8);
            }
            path = "stubs/backend/seed.json";
        }
        return Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8);
    }

    /** A plain placeholder picture for seed data: a plate of one colour on a tinted table. */
    private String picture(String id, String rgb, int size) throws IOException {
        Color color = new Color(Integer.parseInt(rgb, 16));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color.brighter());
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(size / 10, size / 10, size * 8 / 10, size * 8 / 10);
        g.setColor(color);
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        images.put(id, out.toByteArray());
        return id;
    }
}
