// Stand-in for the Facebook SDK's GraphRequest (com.facebook:facebook-core): Facebook's Graph API
// can't be reached here. A "me" request answers from the account the access token belongs to
// (see AccessToken): of the fields asked for in the "fields" parameter it gives id, name,
// first_name, last_name, email and link (the profile address made from the user id); fields the
// account has no value for are left out, as Graph does. An expired token gets an error and no
// object. The answer is delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer is built at once on the calling thread and nothing is returned, where the SDK
     * runs the request in the background and returns its GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        if (accessToken.expired) {
            return new GraphResponse(null, "Error validating access token: Session has expired.");
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = fieldValue(field.trim());
                if (value != null) {
                    object.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(object, null);
    }

    private String fieldValue(String field) {
        String name = accessToken.name;
        int space = name == null ? -1 : name.indexOf(' ');
        switch (field) {
            case "id":
                return accessToken.userId;
            case "name":
                return name;
            case "first_name":
                return space < 0 ? name : name.substring(0, space);
            case "last_name":
                return space < 0 ? null : name.substring(space + 1);
            case "email":
                return accessToken.email;
            case "link":
                return "https://www.facebook.com/" + accessToken.userId;
            default:
                // Any other field is left out, where Graph would either return it or reject the
                // request for a field it does not know.
                return null;
        }
    }
}
