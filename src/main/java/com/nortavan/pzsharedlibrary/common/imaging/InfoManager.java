/*
 * Sends bundles of app data to server URLs through AQuery and reads the JSON replies. Each
 * outgoing bundle is turned by buildParams into one JSON string under the form field "post", and
 * addHeaders adds a User-Agent header and, when a token is set, the access token. Replies to
 * sendRequest go to parseResponse, which stores registration flags and a hash in preferences;
 * buildParams then adds that hash to later requests. post and list instead report a boolean result
 * or a JSON array to their callbacks. One shared instance is created by initInstance and read
 * through getInstance.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InfoManager {
    /**
     * Held as Object and cast to Context at every use. Only the constructor sets it.
     */
    protected Object context = null;
    protected AQuery aQuery = null;
    /**
     * Either "favoriteCount" or "all". parseResponse reads it when a reply arrives, so the value
     * set by the most recent requestLikeCount or requestInfo call decides how any reply is parsed.
     */
    protected String requestType = null;
    protected SharedPreferences prefs = null;
    private static InfoManager instance;
    /**
     * Static and set only together with the first instance, so a token passed to a later
     * initInstance call is ignored.
     */
    private static String accessToken;
    /**
     * Set by requestLikeCount and called from parseResponse once the like count reply is parsed.
     */
    private LikeCountCallback likeCallback;
    public interface ListCallback{
        void onList(boolean result, JsonArray list);
    }
    public interface BooleanCallback {
        void onResult(boolean result);
    }
    public interface ResponseCallback{
        void onResponse(Object result);
    }
    public interface LikeCountCallback {
        void onLikeCount(boolean status, int value);
    }
    private boolean busy = false;

    public InfoManager(Context c, SharedPreferences pref) {
        // A new object always starts with a null context field, so this block runs on every
        // construction.
        if (context == null) {
            aQuery = new AQuery(c);
            context = c;
        }

        if (pref != null) {
            prefs = pref;
        } else {
            // When no preferences are passed, the private "pzSharedAppPrefs" file is used.
            prefs = ((Context) context).getSharedPreferences("pzSharedAppPrefs", Context.MODE_PRIVATE);
        }
    }

    public static InfoManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Calling this before initInstance throws instead of returning null.
            throw new NullPointerException("You forgot to call initInstance(Context) from your Application (Recommended) / Activity");
        }
    }

    public static void initInstance(Context ctx, SharedPreferences pref, String token) {
        // Only the first call has any effect. Later calls keep the existing instance and token.
        if (instance == null) {
            instance = new InfoManager(ctx, pref);
            accessToken = token;
        }
    }

    protected AjaxCallback<String> addHeaders(AjaxCallback<String> callback) {

        String currAppName = ((Context) context).getApplicationInfo().loadLabel(((Context) context).getPackageManager()).toString();
        // Kept as the version text if the package lookup below throws.
        String currPkgVersion = "1.0";

        try {
            currPkgVersion = ((Context) context).getPackageManager().getPackageInfo(((Context) context).getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.header("User-Agent", String.format("%s/%s (Android/AQuery) Gecko/20100101 AndroidQuery/0.26.8", currAppName, currPkgVersion));

            // With a token, the request is switched to POST and the token goes along as the
            // "access_token" parameter. Without one, the method stays as set on the callback.
            if (accessToken != null) {
                callback.method(AQuery.METHOD_POST);
                callback.param("access_token", accessToken);
            }
        }
        return callback;
    }

    public Map<String, String> buildParams(Bundle bundle, SharedPreferences preferences) {
        Map payload = new HashMap();

        SharedPreferences currPref = null;
        // The instance's own prefs always win over the argument when both exist. The exception
        // below is thrown only when both are null.
        if (preferences != null && prefs != null) {
            Log.d(getClass().getSimpleName(), "Overwritten usage of shared preferences..");
            currPref = prefs;
        } else if (preferences != null && prefs == null) {
            currPref = preferences;
        } else if (preferences == null && prefs != null) {
            currPref = prefs;
        } else if (preferences == null) {
            throw new NullPointerException("SharedPreferences can't be empty..");
        }


        // bundle must not be null, because its keySet is read here.
        for (String key : bundle.keySet()) {
            payload.put(key, bundle.get(key));
        }

        // The hash saved by an earlier parseResponse. While it is empty, no "hash" key is sent.
        String currHash = currPref.getString("pzAppHash", "");

        if (!currHash.equalsIgnoreCase("")) {
            // It is put after the bundle values, so it replaces any "hash" key the bundle carried.
            payload.put("hash", currHash);
        }

        JsonObject bodyObject = new JsonObject();


        // The checks run in this order: String, Bundle, String[], then other Serializable values.
        // Values of any type not matched below, such as Boolean or Long, are dropped from the
        // body.
        for (Object key : payload.keySet()) {
            if (payload.get(key) instanceof String) {

                bodyObject.add((String) key, (String) payload.get(key));

            } else if (payload.get(key) instanceof Bundle) {

                Bundle currItem = (Bundle) payload.get(key);
                Set<String> currKeys = ((Bundle) payload.get(key)).keySet();

                JsonObject currObj = new JsonObject();

                for (String currKey : currKeys) {
                    // Each nested Bundle value is sent as its toString text, so a null value here
                    // throws.
                    currObj.add(currKey, currItem.get(currKey).toString());
                }

                bodyObject.add((String) key, currObj);

            } else if (payload.get(key) instanceof String[]) {

                String[] currItem = (String[]) payload.get(key);

                JsonArray currArray = new JsonArray();

                for (String currValue : currItem) {
                    currArray.add(currValue);
                }

                bodyObject.add((String) key, currArray);

            } else if (payload.get(key) instanceof Serializable) {
                if (payload.get(key) instanceof ArrayList) {

                    // The list is treated as a list of HashMaps. Only Integer and String entries
                    // are kept, and maps with neither are left out. Example: [{id=3, on=true}]
                    // becomes [{"id":3}].
                    ArrayList<HashMap> items = (ArrayList<HashMap>) payload.get(key);
                    JsonArray jsonArray = new JsonArray();

                    for (HashMap xItem : items) {
                        JsonObject jsonItem = new JsonObject();

                        for (Object hKey : xItem.keySet()) {
                            if (xItem.get(hKey) instanceof Integer) {
                                jsonItem.add((String) hKey, (Integer) xItem.get(hKey));
                            } else if (xItem.get(hKey) instanceof String) {
                                jsonItem.add((String) hKey, (String) xItem.get(hKey));
                            }
                        }

                        if (jsonItem.size() > 0) {
                            jsonArray.add(jsonItem);
                        }
                    }

                    bodyObject.add((String) key, jsonArray);

                } else if (payload.get(key) instanceof Integer) {

                    bodyObject.add((String) key, (Integer) payload.get(key));

                } else if (payload.get(key) instanceof Double) {
                    bodyObject.add((String) key, (double) payload.get(key));

                } else if (payload.get(key) instanceof HashMap) {

                    HashMap currItem = (HashMap) payload.get(key);
                    Iterator hashKeys = currItem.keySet().iterator();

                    JsonObject currObj = new JsonObject();

                    while (hashKeys.hasNext()) {
                        String itemKey = (String) hashKeys.next();
                        Object itemValue = currItem.get(itemKey);

                        // A list inside a HashMap goes to the top-level body under its own key,
                        // not into the nested object. Each element is parsed as an int, so "7"
                        // becomes 7 and non-numeric text throws. Example: {filters={ids=[1,2],
                        // name=a}} gives {"ids":[1,2],"filters":{"name":"a"}}.
                        if (itemValue instanceof ArrayList) {
                            JsonArray itemArray = new JsonArray();

                            for (Object currInt : (ArrayList) itemValue) {
                                int addInt = Integer.parseInt(String.valueOf(currInt));

                                itemArray.add(addInt);
                            }

                            bodyObject.add(itemKey, itemArray);
                        } else if (itemValue instanceof String) {
                            currObj.add(itemKey, (String) itemValue);
                        } else if (itemValue instanceof Integer) {
                            currObj.add(itemKey, (int) itemValue);
                        }
                    }

                    // A map with no String or Integer values adds no key at all.
                    if (currObj.size() > 0) {
                        bodyObject.add((String) key, currObj);
                    }
                }
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        // The whole JSON body travels as one form parameter. Example: a bundle with id "5" and no
        // stored hash gives post={"id":"5"}.
        params.put("post", bodyObject.toString());

        return params;
    }

    protected void send(Bundle bundle, String url) {
        sendRequest(bundle, url, null);
    }

    /**
     * Asks the server for an item's like count, which parseResponse hands to the callback.
     */
    public void requestLikeCount(String url, Bundle bundle, LikeCountCallback callback) {
        // Set before sending, because parseResponse reads it when the reply comes back, not when
        // the request leaves.
        requestType = "favoriteCount";
        likeCallback = callback;
        send(bundle, url);
    }

    protected void sendRequest(Bundle bundle, String url, final ResponseCallback callback) {
        // When offline, nothing is sent and nothing is called back. Only an error is logged.
        if (CommonUtils.isNetworkConnected((Context) context)) {
            // The editor is made now and used later by parseResponse in the reply callback.
            final SharedPreferences.Editor editor = prefs.edit();
            Map<String, String> params = buildParams(bundle, prefs);
            AjaxCallback<String> _callback = new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    // Only an HTTP 200 reply with a body is parsed. Anything else is dropped
                    // without notice. The caller's callback runs after parseResponse has handled
                    // the reply.
                    if (status.getCode() == 200 && object != null) {
                        parseResponse(object, editor);

                        if(callback != null){
                            callback.onResponse(object);
                        }
                    }
                }
            };
            _callback.url(url);
            _callback.params(params);
            _callback.type(String.class);

            aQuery.ajax(addHeaders(_callback));
        } else {
            Log.e("pzInfoManager", "Could not connect to the internet");
        }
    }

    public void requestInfo(String url) {
        requestType = "all";
        // Device details are gathered on a background thread, and the send then happens in
        // onPostExecute.
        new DeviceInfoTask().execute(new String[]{url});
    }

    public void parseResponse(String value, SharedPreferences.Editor editor) {
        JsonValue jsonValue = Json.parse(value);

        if (jsonValue != null) {
            JsonObject jsonObject = jsonValue.asObject();

            // Uses whatever requestType holds when the reply is handled.
            if (requestType.equalsIgnoreCase("favoriteCount")) {
                // A like count reply must carry "likes" and "status". A missing member gives null
                // here, and the call on it throws.
                int likes = jsonObject.get("likes").asInt();
                boolean status = jsonObject.get("status").asBoolean();
                if(likeCallback != null){
                    likeCallback.onLikeCount(status, likes);
                }
            } else {
                Boolean dbResult = false;
                Boolean uniqueResult = false;

                if (jsonObject.get("d_status") != null) {

                    if (jsonObject.get("d_status").isBoolean()) {
                        dbResult = jsonObject.get("d_status").asBoolean();
                    } else {
                        // d_status may be a boolean, number or string. A number counts as true
                        // unless it is 0; strings match "true" ignoring case.
                        String dbToString = (jsonObject.get("d_status").isNumber() ? String.valueOf(jsonObject.get("d_status").asInt() != 0) : jsonObject.get("d_status").asString());
                        // Example: "TRUE" gives true, the number 2 gives true, but the string "1"
                        // gives false, because parseBoolean accepts only "true".
                        dbResult = Boolean.parseBoolean(dbToString);
                    }
                }

                if (jsonObject.get("u_status") != null) {

                    if (jsonObject.get("u_status").isBoolean()) {
                        uniqueResult = jsonObject.get("u_status").asBoolean();
                    } else {
                        String uniqueToString = (jsonObject.get("u_status").isNumber() ? String.valueOf(jsonObject.get("u_status").asInt() != 0) : jsonObject.get("u_status").asString());
                        uniqueResult = Boolean.parseBoolean(uniqueToString);
                    }
                }
                // These flags are only ever set to true here and never cleared.
                if (dbResult) {
                    editor.putBoolean("pzRegisteredDevice", true);
                }

                if (uniqueResult) {
                    editor.putBoolean("pzRegisteredUser", true);
                }

                try {
                    // The saved hash is added to every later buildParams body. A hash that is not
                    // a string throws, and the catch lets the flags above still be saved.
                    if (jsonObject.get("hash") != null) {
                        editor.putString("pzAppHash", jsonObject.get("hash").asString());
                        editor.putBoolean("pzRegisteredHash", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Writes the flags and hash in the background, without waiting for the disk.
                editor.apply();

            }
        }
    }

    /**
     * RAW Post method, disregards responses from the server except the main response and sends back a boolean value to the caller (callback)
     *
     * @param url      One of the existing module routes that sends back values from the server
     * @param bundle   One or multiple items to send to the server, in a standardized format
     * @param callback The callback to deliver the result to
     */

    public void post(String url, Bundle bundle, final BooleanCallback callback) {
        // Any exception, for example from buildParams, still ends in onResult(false), so the
        // caller always hears back.
        try {
            if (CommonUtils.isNetworkConnected((Context) context)) {
                Map<String, String> params = buildParams(bundle, prefs);
                AjaxCallback<String> wrappedCallback = new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        Log.d(InfoManager.class.getSimpleName(), String.valueOf(object));
                        if (status.getCode() == 200 && object != null) {
                            // An empty 200 body counts as a failure.
                            if (!object.equals("")) {
                                try {
                                    JsonValue responseObject = Json.parse(object);

                                    // The reply must be a JSON object with a boolean "status". A
                                    // missing or non-boolean status throws into the catch and
                                    // gives false, and a non-object reply gives false directly.
                                    if (responseObject.isObject()) {
                                        boolean result = responseObject.asObject().get("status").asBoolean();
                                        callback.onResult(result);
                                    } else {
                                        callback.onResult(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onResult(false);
                                }
                            } else {
                                Log.d(InfoManager.class.getSimpleName(), "Possible PHP error, check it out");
                                callback.onResult(false);
                            }
                        } else {
                            callback.onResult(false);
                        }
                    }
                };
                wrappedCallback.url(url);
                wrappedCallback.params(params);
                wrappedCallback.type(String.class);

                aQuery.ajax(addHeaders(wrappedCallback));
            } else {
                // When offline, no request is made and false is reported at once.
                callback.onResult(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
        }
    }

    /**
     * List method, sends the bundle like post and hands the JSON array the server answers with to
     * the callback (ListResponseCallback). Offline, nothing is sent and the callback gets false.
     *
     * @param url      One of the existing module routes that sends back a list
     * @param bundle   One or multiple items to send to the server, in a standardized format
     * @param callback The callback to deliver the list to
     */
    public void list(String url, Bundle bundle, final ListCallback callback) {
        if (CommonUtils.isNetworkConnected((Context) context)) {
            // A static class, so the response handler holds no reference to this InfoManager. Its
            // callback field must be set before ajax is called.
            ListResponseCallback listCallback = new ListResponseCallback();
            listCallback.callback = callback;
            listCallback.url(url);
            listCallback.params(buildParams(bundle, prefs));
            listCallback.type(String.class);

            aQuery.ajax(addHeaders(listCallback));
        } else if (callback != null) {
            callback.onList(false, null);
        }
    }

    private static class ListResponseCallback extends AjaxCallback<String> {
        InfoManager.ListCallback callback;

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // A null body or any status other than 200 reports false with a null list.
            if(object != null && status.getCode() == 200){
                // A body that does not parse as a JSON array reaches onList(false) below.
                JsonArray jsonArray = null;
                try {
                    // A reply that is a JSON object or not valid JSON throws here, leaves
                    // jsonArray null and is reported as false.
                    jsonArray = JsonArray.readFrom(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(jsonArray != null && callback != null){
                    callback.onList(true, jsonArray);
                }else if (callback != null){
                    callback.onList(false, null);
                }

            }else if (callback != null){
                //Don't forget to check the status, use this callback to set the task state or whatever you like!
                callback.onList(false, null);
            }
        }
    }

    /**
     * Collects device details in doInBackground, and onPostExecute then sends them on the main
     * thread. requestUrl is stored during the background step and read afterwards.
     */
    private class DeviceInfoTask extends AsyncTask {
        private String requestUrl;

        public Bundle collectDeviceInfo(String... requestUrls) {
            // Only the first URL is used. Calling execute with no URL throws here.
            requestUrl = requestUrls[0];
            Bundle deviceInfo = new Bundle();

            Bundle currDeviceInfo = getDeviceInfo();
            if (currDeviceInfo != null) {
                // Nested under "device", so buildParams turns it into a JSON object of strings. If
                // collecting fails, an empty bundle is still sent.
                deviceInfo.putBundle("device", currDeviceInfo);
            }

            return deviceInfo;
        }

        public void onDeviceInfo(Bundle bundle) {
            send(bundle, requestUrl);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return collectDeviceInfo((String[]) objects);
        }

        @Override
        public void onPostExecute(Object deviceBundle) {
            onDeviceInfo((Bundle) deviceBundle);
        }
    }


    /**
     * Any failure, such as a missing telephony service, returns null instead of a partial bundle.
     */
    public Bundle getDeviceInfo() {
        try {
            TelephonyManager manager = (TelephonyManager) ((Context) context).getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = manager.getNetworkOperatorName();
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            String primaryLanguage;
            String countryName;

            String osName = Build.VERSION.RELEASE;
            // String.valueOf turns a null release into the text "null" rather than leaving it
            // null.
            osName = String.valueOf(osName);

            String pkgVersion = "1.0";

            try {
                pkgVersion = ((Context) context).getPackageManager().getPackageInfo(((Context) context).getPackageName(), 0).versionName;
                pkgVersion = String.valueOf(pkgVersion);
            } catch (Exception ignored) {
            }

            Locale deviceLocale = ((Context) context).getResources().getConfiguration().locale;

            try {
                // Keeps the part before any underscore, so a plain code such as "en" passes
                // through unchanged.
                primaryLanguage = deviceLocale.getLanguage().split("_")[0];
            } catch (Exception e) {
                e.printStackTrace();
                primaryLanguage = "en";
            }

            try {
                countryName = deviceLocale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
                countryName = "Unknown";
            }
            Bundle result = new Bundle();

            // All values are strings, so each arrives as a JSON string in the nested "device"
            // object.
            result.putString("carrier", carrier);
            result.putString("device", deviceName);
            result.putString("os", "Android " + osName);
            result.putString("app", pkgVersion);
            result.putString("lang", primaryLanguage);
            result.putString("country", countryName);

            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
