/*
 * Static helpers for an Android app, covering JSON matching and conversion, local-notification
 * alarms, reflective fragment creation, text span and HTML tag rewriting, database cursor reading,
 * record sorting, bitmap saving and view image release. Alarm data flows in a fixed order:
 * buildFavoriteAlarmIntent writes "notif_" keys into a record, buildAlarmIntent turns them into
 * "alarm_" extras, scheduleAlarm registers the Intent with AlarmManager, and isAlarmScheduled and
 * cancelAlarm later look it up again. These alarm methods share the "pzAppNotifications"
 * preferences file through the key "<id>_<alarm_i_id>" and the PendingIntent request code
 * alarm_i_id. Database helpers go through the AppDatabase singleton, and HtmlTagHandler keeps list
 * and attribute state across its handleTag calls.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.nortavan.pzsharedlibrary.common.receivers.pzLocalNotificationReceiver;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;

import org.xml.sax.XMLReader;

public class CommonUtils {
    /**
     * Returns the position of the first element that matches value, or -1 if none does. An Integer
     * value matches an object element when any member's value equals it, and matches a scalar
     * element when that element is an equal number or numeric string. Any other value is compared
     * as text, ignoring case. For example, value 5 against [{"a":"3"},{"b":5}] gives 1. An element
     * whose conversion throws counts as no match.
     */
    public static int indexOfValue(Object value, JsonArray array){
        int matchedIndex =-1;
        // An empty array skips the scan, so the result stays -1.
        if (array.size()>0) {
            int index = 0;
            for (JsonValue jVal : array) {
                boolean matched=false;
                try {
                    if (value instanceof Integer) {
                        if (jVal.isObject()) {
                            for (JsonObject.Member jMem : jVal.asObject()) {
                                JsonValue lJsObj = jMem.getValue();
                                try {
                                    // A member that is neither a number nor a numeric string
                                    // throws here, and that member is skipped so the next one can
                                    // still match.
                                    int lVal = lJsObj.isNumber() ? lJsObj.asInt() : Integer.parseInt(lJsObj.asString());
                                    if (lVal == (Integer) value) {
                                        matched = true;
                                        break;
                                    }
                                } catch (Exception ex) {
                                    //ignore
                                }
                            }
                        } else {
                            int lVal = jVal.isNumber() ? jVal.asInt() : Integer.valueOf(jVal.asString());
                            if (lVal == (Integer) value)
                                matched = true;
                        }
                    } else {
                        // Numbers are written with %d, so the value "7" matches both the number 7
                        // and the string "7".
                        String lVal = jVal.isNumber() ? String.format("%d", jVal.asInt()) : jVal.asString();
                        if (lVal.equalsIgnoreCase(String.valueOf(value)))
                            matched = true;
                    }
                } catch (Exception ex) {
                    //ignore
                }

                // Stopping at the first hit means duplicates later in the array are never
                // reported.
                if (matched) {
                    matchedIndex = index;
                    break;
                }
                index++;
            }
        }
        return matchedIndex;
    }

    /**
     * Builds a broadcast Intent for pzLocalNotificationReceiver from the "notif_" keys of a
     * record. It returns null when the record is null or when the fire date is not in the future.
     * The notification id is "<notif_type>_<_id>", and the request code starts as notif_random.
     */
    public static Intent buildAlarmIntent(Context context, HashMap hResult){
        Intent lIntent = null;
        if (hResult!=null){
            Date fireDate = (Date)hResult.get("notif_fireDate");
            String alert = (String)hResult.get("notif_alert");
            String targetIntent = (String)hResult.get("notif_open");
            String targetFragment = (String)hResult.get("notif_fragment");
            String title = (String)hResult.get("notif_title");
            // For example, notif_type "favorite" and _id "42" give "favorite_42". This string
            // becomes the alarm_id extra and is also the id that the scheduling helpers use in
            // their preference keys.
            String id = String.format("%s_%s",hResult.get("notif_type"), hResult.get("_id"));
            Integer alert_id = (Integer)hResult.get("notif_random");
            Integer layout_id = (Integer)hResult.get("notif_layout");
            Integer small_icon = (Integer)hResult.get("notif_small_icon");
            Integer notif_icon = (Integer)hResult.get("notif_icon");

            // When art_area_ids is a JsonArray and sort_area is set, the 1-based position of
            // sort_area in that list, times 1000, is added to the request code. For example, ids
            // [3,7], sort_area "7" and notif_random 105 give i=2 and a code of 2105. Without
            // sort_area, notif_alert_id (an Integer or numeric String) replaces the code when
            // present.
            if (hResult.containsKey("art_area_ids") && hResult.get("art_area_ids") instanceof JsonArray) {
                if (hResult.containsKey("sort_area")) {
                    for (int i = 1;i<=((JsonArray)hResult.get("art_area_ids")).size();i++){
                        int match = Integer.valueOf(((JsonArray)hResult.get("art_area_ids")).get(i-1).isNumber() ? ((JsonArray) hResult.get("art_area_ids")).get(i-1).asInt() : Integer.valueOf(((JsonArray) hResult.get("art_area_ids")).get(i-1).asString()));
                        // sort_area may be stored as an Integer or as a numeric String, and both
                        // forms are accepted.
                        int area = hResult.get("sort_area") instanceof Integer ? (Integer)hResult.get("sort_area"):Integer.parseInt((String)hResult.get("sort_area"));
                        if (match == area){
                            alert_id += i*1000;
                            break;
                        }
                    }
                } else{
                    if (hResult.get("notif_alert_id")!=null){
                        if (hResult.get("notif_alert_id") instanceof Integer){
                            alert_id = (Integer)hResult.get("notif_alert_id");
                        } else {
                            alert_id = Integer.valueOf((String)hResult.get("notif_alert_id"));
                        }
                    }
                }
            }

            Date currentDate = new Date();
            long current = currentDate.getTime();

            // notif_fireDate is dereferenced here, so the record must carry it. A fire time equal
            // to or before now produces no Intent, which keeps past alarms from being scheduled.
            if (current<fireDate.getTime()) {
                lIntent = new Intent(context, pzLocalNotificationReceiver.class);
                lIntent.putExtra("alarm_fire_date", fireDate.getTime());
                lIntent.putExtra("alarm_message", alert);
                lIntent.putExtra("alarm_intent", targetIntent);
                lIntent.putExtra("alarm_fragment", targetFragment);
                lIntent.putExtra("alarm_title", title);
                lIntent.putExtra("alarm_id", id);
                // alarm_i_id is the request code that scheduleAlarm, cancelAlarm and
                // isAlarmScheduled use for the PendingIntent. Two alarms with the same code
                // replace each other.
                lIntent.putExtra("alarm_i_id", alert_id);
                lIntent.putExtra("alarm_layout", layout_id);
                lIntent.putExtra("alarm_small_icon", small_icon);
                lIntent.putExtra("alarm_icon", notif_icon);
            }
        }
        return lIntent;
    }

    /**
     * Derives a reminder time from a favorite record, writes the "notif_" keys into that same map
     * and delegates to buildAlarmIntent. The caller's map is therefore changed. Any exception, or
     * a date that cannot be parsed, leads to a null result.
     */
    public static Intent buildFavoriteAlarmIntent(Context context, HashMap result,
                                               String lTimeZone,
                                               String lAlert, String lOpenIntent,
                                               String lOpenFragment,
                                               Integer lLayoutId, Integer lImageId,
                                               Integer lSmallIconId){
        Intent lIntent = null;

        try {
            JsonObject lEvents = null;
            // alert_time_to_use is preferred over sort_playtime. Either value must be a JsonObject
            // whose member values are arrays of date strings. If neither is present, the loop
            // below throws, which is caught and ends in null.
            if (result.get("alert_time_to_use")!=null){
                lEvents = (JsonObject)result.get("alert_time_to_use");
            }
            if (lEvents==null){
                lEvents = (JsonObject)result.get("sort_playtime");
            }
            String lNotifiDate = null;
            // The loop overwrites on every member, so the first array element of the last member
            // is the one used.
            for (JsonObject.Member jVal : lEvents){
                lNotifiDate = jVal.getValue().asArray().get(0).asString();
            }

            // An explicit alert_time string overrides any value taken from the JSON schedule.
            if (result.containsKey("alert_time")){
                lNotifiDate = (String)result.get("alert_time");
            }
            if (lNotifiDate!=null) {
                // "GMT" is removed and ":00" is appended before the text is parsed against
                // "yyyy-MM-dd HH:mm:ss z".
                lNotifiDate = lNotifiDate.replace("GMT", "");
                lNotifiDate = lNotifiDate.concat(":00");
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());
            // lTimeZone sets the zone of the formatter. TimeZone.getTimeZone falls back to GMT for
            // an unknown ID instead of failing.
            TimeZone timeZone = TimeZone.getTimeZone(lTimeZone);
            dateFormat.setTimeZone(timeZone);
            Date date = null;
            try {
                // A parse failure is printed and leaves date null, so no Intent is built.
                date = (lNotifiDate!=null)?dateFormat.parse(lNotifiDate):null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (date!=null){
                timeZone = TimeZone.getTimeZone(lTimeZone);
                Calendar now = Calendar.getInstance();
                now.setTimeZone(timeZone);
                now.setTime(date);
                // The reminder fires 15 minutes before the event unless time_substract is present
                // and false. A missing key therefore means the time is subtracted.
                if ((result.containsKey("time_substract") && ((Boolean)result.get("time_substract"))) ||
                        (!result.containsKey("time_substract"))){
                    now.add(Calendar.MINUTE, -15);
                }
                Date fireDate = now.getTime();
                Integer actId = 0;
                boolean isArtist = true;
                // The base code is 100 plus the numeric art_o_id or act_o_id, with art_o_id
                // checked first. For example, art_o_id "12" gives 112 and the default title
                // "Artist reminder". With neither key, the code stays 0 and the record is treated
                // as an artist.
                if (result.containsKey("art_o_id")){
                    actId = 100 + Integer.parseInt((String)result.get("art_o_id"));
                    isArtist = true;
                }else if (result.containsKey("act_o_id")){
                    actId = 100+ Integer.parseInt((String)result.get("act_o_id"));
                    isArtist = false;
                }
                // unique_id is appended as digits rather than added. For example, actId 112 and
                // unique_id "3" give 1123. A result beyond int range throws, and the method then
                // returns null.
                Integer uniqueId = result.containsKey("unique_id") ? Integer.parseInt(String.format("%d%s", actId, result.get("unique_id"))) : actId;
                String defAlertTitle = isArtist ? "Artist reminder" : "Act reminder";
                String alertTitle = result.containsKey("alert_title") ? (String)result.get("alert_title") : defAlertTitle;

                // notif_alert_id copies alert_id. buildAlarmIntent uses it only when art_area_ids
                // is present without sort_area.
                result.put("notif_alert_id", result.get("alert_id"));
                result.put("notif_fireDate",fireDate);
                result.put("notif_alert", lAlert);
                result.put("notif_open", lOpenIntent);
                result.put("notif_fragment", lOpenFragment);
                result.put("notif_title", alertTitle);
                result.put("notif_type","favorite");
                result.put("notif_random", uniqueId);
                result.put("notif_layout",lLayoutId);
                result.put("notif_small_icon",lSmallIconId);
                result.put("notif_icon",lImageId);

                lIntent = buildAlarmIntent(context,result);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lIntent;
    }

    /**
     * Same as the varargs overload with no extra arguments. Any method whose name contains
     * "newInstance" is accepted, whatever its arity.
     */
    public static android.support.v4.app.Fragment createFragment(String className, Integer argument) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException {
        return createFragment(className,argument,(Object[]) null);
    }

    /**
     * Creates a fragment by calling a static factory declared on the named class, passing argument
     * followed by objects. With extra objects, the chosen method's name must contain "newInstance"
     * and its parameter count must equal 1 plus their number. Without extra objects, the first
     * such name found is taken. If no method is found, the result is null.
     */
    public static android.support.v4.app.Fragment createFragment(String className, Integer argument, Object...objects) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Method[] methods = clazz.getDeclaredMethods();
        Method m = null;
        int size =  1;
        if (objects!=null)
            size += objects.length;
        for (Method method: methods){
            int params = method.getParameterTypes().length;
            // For example, two extra objects give size 3, so only a newInstance method with three
            // parameters qualifies.
            boolean isMethodExist = size>1?method.getName().contains("newInstance")&& params==size:method.getName().contains("newInstance");
            if (isMethodExist){
                m = method;
                break;
            }
        }

        // The call arguments are laid out as [argument, objects[0], objects[1], ...] to line up
        // with the factory's parameters.
        Object[] realObjects = new Object[(objects!=null)?1+objects.length:1];
        realObjects[0] = argument;
        if (objects!=null){
            for (int i=0;i<objects.length;i++){
                realObjects[i+1] = objects[i];
            }
        }

        // invoke is called with a null target, so the factory must be static. Exceptions thrown
        // inside the factory arrive wrapped in InvocationTargetException.
        if (m!=null)
            return (android.support.v4.app.Fragment)m.invoke(null, realObjects);
        else
            return null;
    }

    /**
     * The strategy used by replaceCharacterStyles to swap each span of one style class for another
     * over the same range.
     */
    public static interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
        /**
         * Convert a span of one class to another.
         *
         * @param span the span to convert.
         * @return converted span.
         */
        B transform(A span);
    }

    /**
     * Replaces each URLSpan with a StyledClickableSpan for the same URL. Every converted span
     * shares the listener and style flags given to the constructor.
     */
    public static class UrlSpanConverter implements SpanConverter<URLSpan, StyledClickableSpan> {
        private Map<String, Boolean> flags;
        private StyledClickableSpan.SpanClickListener listener;
        public UrlSpanConverter(Map<String, Boolean> flags, StyledClickableSpan.SpanClickListener listener) {
            this.flags = flags;
            this.listener = listener;
        }
        @Override
        public StyledClickableSpan transform(URLSpan span) {
            return new StyledClickableSpan(listener, span.getURL(),flags);
        }
    }

    /**
     * A Picasso transformation that draws the image as a rounded rectangle with corner radius
     * radius, inset by margin pixels on every side.
     */
    public static class RoundedCornersTransformation implements Transformation {

        private final int radius;
        private final int margin;

        public RoundedCornersTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The CLAMP shader lets the rounded rectangle be filled with the source pixels at
            // their original positions.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

            // The output has the same size as the source. ARGB_8888 keeps the corners and the
            // margin band transparent.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // Picasso expects the source to be recycled when a different bitmap is returned. The
            // check avoids recycling the result itself.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        @Override
        public String key() {
            // Picasso caches by this key, so it includes both parameters. Different radii or
            // margins on the same image then get separate cache entries.
            return "rounded(radius=" + radius + ", margin=" + margin + ")";
        }

    }
    /*
     * Helper methods
     */
    
    public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceCharacterStyles(Spanned original, Class<A> aClass, SpanConverter<A, B> converter, Map<String, Object> flags) {
        // Copies original, replaces each span of aClass with the converter's result at the same
        // start, end and flags, and then applies flags to the same range. A "color" flag adds a
        // ForegroundColorSpan from a color string or an int. An "align" flag centers the range
        // when the span, taken as an ImageSpan, has a source ending in ".jpg". flags must not be
        // null.
        Spannable converted = new SpannableString(original);
        // The spans are collected before any change, so the spans added in the loop are never
        // visited again.
        A[] spans = converted.getSpans(0, converted.length(), aClass);
        for (A span : spans) {
            int start = converted.getSpanStart(span);
            int end = converted.getSpanEnd(span);
            int flag = converted.getSpanFlags(span);
            converted.removeSpan(span);
            converted.setSpan(converter.transform(span), start, end, flag);
            for (Map.Entry<String, Object> entry : flags.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("color")) {
                    if (entry.getValue() instanceof String) {
                        // Color.parseColor throws IllegalArgumentException for an unknown color
                        // string, and that exception ends the whole call.
                        converted.setSpan(new ForegroundColorSpan(Color.parseColor((String)entry.getValue())), start, end, flag);
                    } else if (entry.getValue() instanceof Integer) {
                        int col = (Integer)entry.getValue();
                        converted.setSpan(new ForegroundColorSpan(col), start, end, flag);
                    }
                }
                if (entry.getKey().equalsIgnoreCase("align")) {
                    ImageSpan lImageSpan = (ImageSpan)span;
                    if (lImageSpan.getSource().endsWith(".jpg"))
                        converted.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),start,end,flag);

                }
            }
        }
        return converted;
    }

    /*
     * Replaces the URL spans of the text with clickable styled spans, optionally coloured through the
     * "color" flag (a CSS color string such as #ffffff or black, or a color int), and links web URLs.
     */
    public static Spannable applyColorAndLinks(Spanned txt, StyledClickableSpan.SpanClickListener listener, Map<String, Boolean> styles, Map<String, Object> flags) {
        // The text is copied into a SpannableStringBuilder, so txt itself is not changed. Each
        // URLSpan is swapped for a StyledClickableSpan carrying the styles map. A null or empty
        // flags map skips coloring.
        Spannable spannable = new SpannableStringBuilder(txt);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans){
            StyledClickableSpan styled = new StyledClickableSpan(listener, span.getURL(),styles);
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flag = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            // The replacement keeps the original start, end and flags, so the clickable range
            // matches the old link exactly.
            spannable.setSpan(styled, start, end, flag);
            if (flags!=null && flags.size() > 0) {
                for (Map.Entry<String, Object> entry : flags.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("color")) {
                        if (entry.getValue() instanceof String) {
                            spannable.setSpan(new ForegroundColorSpan(Color.parseColor((String) entry.getValue())), start, end, flag);
                        } else if (entry.getValue() instanceof Integer) {
                            int col = (Integer) entry.getValue();
                            spannable.setSpan(new ForegroundColorSpan(col), start, end, flag);
                        }
                    }
                }
            }
        }
        // Linkify runs after the conversion, so web addresses written as plain text gain ordinary
        // URL links that this loop never restyled.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    /**
     * Copies a JSON object into a new one in which every kept value is a string. Strings stay as
     * they are, numbers become int, long or double text, and objects and arrays become their JSON
     * text. Booleans and null members are dropped. For example, {"a":1,"b":1.5,"c":[1]} becomes
     * {"a":"1","b":"1.5","c":"[1]"}.
     */
    public static JsonObject copyJson(JsonObject json) {
        JsonObject newJson = new JsonObject();
        String jnKey;
        String jnVal;
        Iterator<JsonObject.Member> jnIt = json.iterator();
        while (jnIt.hasNext()) {
            JsonObject.Member bNode = jnIt.next();
            if (bNode.getValue().isString()){
                jnKey = bNode.getName();
                jnVal = bNode.getValue().asString();
                newJson.add(jnKey, jnVal);
            } else if (bNode.getValue().isNumber()){
                try {
                    jnKey = bNode.getName();
                    jnVal = String.valueOf((bNode.getValue().asInt()));
                    newJson.add(jnKey, jnVal);
                } catch (Exception e2) {
                    try {
                        jnKey = bNode.getName();
                        jnVal = String.valueOf((bNode.getValue().asLong()));
                        newJson.add(jnKey, jnVal);
                    } catch (Exception e3) {
                        jnKey = bNode.getName();
                        jnVal = String.valueOf((bNode.getValue().asDouble()));
                        newJson.add(jnKey, jnVal);
                    }
                }
            } else if (bNode.getValue().isObject()){
                jnKey = bNode.getName();
                jnVal = bNode.getValue().asObject().toString();
                newJson.add(jnKey, jnVal);
            } else if (bNode.getValue().isArray()){
                jnKey = bNode.getName();
                jnVal = bNode.getValue().asArray().toString();
                newJson.add(jnKey, jnVal);
            }
        }
        return newJson;
    }

    /*
     * get time difference
     */
    public static class TimeLeft {
        /**
         * Holds a duration split into whole days, hours within the day, minutes and seconds, as
         * filled in by getTimeDifference.
         */
        public Integer days;
        public Integer hours;
        public Integer minutes;
        public Integer seconds;
        @Override
        public String toString(){
            return "DAYS: "+days+"\nHOURS: "+hours+"\nMINUTES: "+minutes+"\nSECONDS: "+seconds;
        }
    }
    
    /**
     * Returns the time from date to date2 split into days, hours, minutes and seconds. The split
     * is read back from DateUtils.formatElapsedTime. The result is null when either date is null
     * or when date is after date2. Equal dates give all zeros.
     */
    public static TimeLeft getTimeDifference(Date date, Date date2, int limit, TimeZone timeZone, Boolean strictMode) {
        if (date==null || date2==null)
            return null;

        if (date.after(date2))
            return null;
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        if (timeZone!=null){
            calendar.setTimeZone(timeZone);
            calendar2.setTimeZone(timeZone);
        }

        // Because a later start has already returned null, the else branch runs only for equal
        // dates, where the order does not matter.
        if (date.before(date2)) {
            calendar.setTime(date);
            calendar2.setTime(date2);
        }
        else {
            calendar.setTime(date2);
            calendar2.setTime(date);
        }

        // formatElapsedTime returns "MM:SS" under an hour and "H:MM:SS" otherwise, and its hours
        // are not wrapped into days. For example, 90061 seconds gives "25:01:01", which becomes 1
        // day, 1 hour, 1 minute and 1 second.
        String timeLeft =  DateUtils.formatElapsedTime((calendar2.getTimeInMillis() - calendar.getTimeInMillis())/1000);
        String[] values = timeLeft.split(":");
        Integer day = 0;
        Integer hour = 0;
        Integer minute = 0;
        Integer second = 0;
        // The number of ":"-separated parts tells which units are present. Days come only from the
        // hour part reaching 24 or more.
        if (values.length==3){
            hour = Integer.valueOf(values[0]);
            minute = Integer.valueOf(values[1]);
            second = Integer.valueOf(values[2]);
            if (hour>=24){
                day = hour / 24;
                hour = hour - day * 24;
            }
        }else if (values.length==2){
            minute = Integer.valueOf(values[0]);
            second = Integer.valueOf(values[1]);
        }
        else if (values.length==1){
            second = Integer.valueOf(values[0]);
        }

        TimeLeft difference = new TimeLeft();
        difference.days = day;
        difference.hours = hour;
        difference.minutes = minute;
        difference.seconds = second;

        return difference;
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 to external storage under
     * folderPath+subFolder/filename. This happens only when storage is mounted and more than 25 MB
     * is counted as free. On success it returns "subFolder/filename", and on any failure it
     * returns null.
     */
    public static String saveBitmap(Bitmap bitmap, String folderPath, String subFolder, String filename){
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            long freeBytes = 0;
            StatFs asf = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());
            if (Build.VERSION.SDK_INT < 18){
                long sdAvailSize = (long)asf.getBlockSize() * (long)asf.getBlockCount();
                // Dividing by 1048576 converts bytes to megabytes, which is the unit used in the
                // comparison against targetBytes.
                freeBytes = sdAvailSize/ 1048576L;
            }else{
                long sdAvailSize = asf.getAvailableBlocksLong() * asf.getBlockSizeLong();
                freeBytes = sdAvailSize/ 1048576L;
            }
            long targetBytes = 25; //required storage size in MB

            if (freeBytes>targetBytes)
            {//save the image to the folder
                // folderPath and subFolder are joined with no separator between them, so the
                // caller must supply the slashes.
                File targetDirectory = new File(android.os.Environment.getExternalStorageDirectory().getPath(), folderPath+subFolder);
                // Only a newly created directory gets the .nomedia file, and failing to create
                // that file abandons the save. A directory that already exists is used as it is.
                if (!targetDirectory.exists()){
                    targetDirectory.mkdirs();
                    //Create a .nomedia file to keep the folder out of the gallery
                    File file =  new File(targetDirectory.getAbsolutePath(),".nomedia");
                    try
                    {
                        boolean bCreated = file.createNewFile();
                        if (!bCreated)
                            return null;
                    }
                    catch (IOException e1) {
                        e1.printStackTrace();
                        return null;
                    }
                }
                if (targetDirectory.exists())
                {
                    File targetFile = new File(targetDirectory.getAbsolutePath(), filename);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(targetFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                        // The path returned is relative to folderPath. The finally block still
                        // closes the stream after this return.
                        return String.format("%s/%s",subFolder,filename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out!=null){
                            try {
                                out.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Substring search that is case-sensitive. It returns the first matching String or JSON member
     * name, or null.
     */
    public static String findFirstMatch(Iterator<?> iterator, String toMatch){
        return findFirstMatchCase(iterator, toMatch, false);
    }

    /**
     * Consumes the iterator until the first String element or JsonObject.Member name matches, and
     * returns that text. Exact mode compares ignoring case, while the default mode is a
     * case-sensitive contains check. Elements of any other type are skipped, and null is returned
     * when nothing matches.
     */
    public static String findFirstMatchCase(Iterator<?> iterator, String toMatch, boolean isExactMatch){

        while (iterator.hasNext()){
            Object lCur = iterator.next();
            if (lCur instanceof String){
                String lTestVal = (String) lCur;
                if (isExactMatch){
                    if (lTestVal.equalsIgnoreCase(toMatch))
                        return lTestVal;
                }else if ((lTestVal.contains(toMatch))) {
                    return lTestVal;
                }
            }
            if (lCur instanceof JsonObject.Member){
                String lTestVal = ((JsonObject.Member) lCur).getName();
                if (isExactMatch){
                    if (lTestVal.equalsIgnoreCase(toMatch))
                        return lTestVal;
                }else if ((lTestVal.contains(toMatch))) {
                    return lTestVal;
                }
            }
        }

        return null;
    }

    /**
     * Returns the last entry of languages that the device's lowercase language code starts with,
     * or "en" when none does. For example, a device language "de" with {"en","de"} gives "de". The
     * entries are compared as given, so they must be lowercase to match.
     */
    public static String getSupportedLanguage(String[] languages) {
        String current = Locale.getDefault().getLanguage().toLowerCase();
        String language = "en";
        for (int i = 0; i < languages.length; i++) {
            if (current.toLowerCase().startsWith(languages[i])) {
                language = languages[i];
            }
        }
        return language;
    }

    /**
     * Handles the tags that Html.fromHtml passes on: ul, ol and dd nesting, li items, code spans
     * and size spans. openTags, orderedIndex and attributes persist across handleTag calls, so one
     * instance tracks the nesting of the document it is parsing.
     */
    public static class HtmlTagHandler implements Html.TagHandler
    {

        private int orderedIndex = 0; //stores the next subscript
        private Vector<String> openTags = new Vector<String>(); //to keep track of which tag has been opened
        final HashMap<String, String> attributes = new HashMap<>(); //store names/values of attributes
        private DisplayMetrics metrics = null;

        public HtmlTagHandler(DisplayMetrics metrix) {
            super();
            metrics = metrix;
        }

        @Override
        public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
            // openTags works as a stack of open list tags. Equal names are interchangeable
            // strings, so removing the first occurrence on close still shrinks the stack by one of
            // that kind.
            if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
                if (opening) {

                    openTags.add(tag);
                } else {
                    openTags.remove(tag);
                }

                // Opening or closing any of these tags resets the counter. Items that follow a
                // nested list therefore restart their numbering from 1.
                orderedIndex = 0;
            } else if (tag.equals("li") && !opening) {
                appendListItem(output);
            } else if (tag.equalsIgnoreCase("code")) {
                if (!opening) {
                    Log.d("Code Tag", "Code tag encountered");
                    // Opening places a zero-length TypefaceSpan marked SPAN_MARK_MARK at the
                    // current end. Closing finds that marker and applies monospace from its start
                    // to the end of the text.
                    int st = output.getSpanStart(findLastSpan(output, TypefaceSpan.class));
                    output.setSpan(new TypefaceSpan("monospace"), st, output.length(), 0);
                } else {
                    output.setSpan(new TypefaceSpan("monospace"), output.length(), output.length(), Spannable.SPAN_MARK_MARK);//mark monospace
                }
            } else if (tag.equalsIgnoreCase("size")) {


                // Attributes are read on both the opening and the closing tag. The map is never
                // cleared, so the value of "sp" comes from the most recent read that succeeded. A
                // missing or non-integer "sp" makes parseInt throw.
                readSizeAttributes(xmlReader);

                if (!opening) {

                    int st = output.getSpanStart(findLastSpan(output, AbsoluteSizeSpan.class));
                    output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(attributes.get("sp")), true), st, output.length(), 0);
                } else {
                    output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(attributes.get("sp")), true), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                }
            }
        }

        /**
         * HELPER METHODS FOR ol AND li
         */
        private void appendListItem(Editable text) {
            // Appends a newline and finds the start of the last line, which holds the item text.
            // For ul, that line gets a BulletSpan with a gap of 15 times the depth. For ol, it
            // gets the prefix "n. " and a LeadingMarginSpan. For example, "A\nB" in an ol becomes
            // "A\nB\n", where len=4-1-1=2, and the text ends as "A\n1. B\n".
            int len = text.length();

            Object marginSpan; //first, check if it has ul parent or ol parent
            if (openTags.lastElement().equals("ul")) {
                text.append("\n");
                String textArr[] = text.toString().split("\n");
                len = text.length() - textArr[textArr.length - 1].length()-1;
                // The depth counts every open ul, ol and dd tag, so each level adds 15 pixels of
                // indent.
                marginSpan = new BulletSpan(15*openTags.size());
            } else if (openTags.lastElement().equals("ol")) {
                orderedIndex++;
                text.append("\n");
                String textArr[] = text.toString().split("\n");
                len = text.length() - textArr[textArr.length - 1].length()-1;
                text.insert(len, orderedIndex + ". ");
                marginSpan = new LeadingMarginSpan.Standard(15*openTags.size());
            } else {
                // When the innermost open tag is dd, the item gets no marker and no span.
                return;
            }

            // The margin span runs from the start of the item to the current end, so it covers the
            // item text and the newline that follows it.
            text.setSpan(marginSpan, len, text.length(), 0);
        }

        /*
         * HELPER METHODS FOR ATTRIBUTES
         */
        private void readSizeAttributes(XMLReader xmlReader) {
            try {
                // Reads the attributes of the element being parsed by following the reader's
                // private fields, theNewElement, then theAtts, then data and length. Any
                // reflection failure is ignored and leaves attributes unchanged.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                // In a SAX attributes array, each attribute takes five strings, so indices i*5+2
                // and i*5+4 are the qualified name and the value of attribute i.
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = (Integer)lengthField.get(atts);

                // Each attribute is stored by its qualified name. For example, <size sp="18">
                // stores "sp" mapped to "18".
                for(int i = 0; i < len; i++) {
                    attributes.put(data[i*5+2], data[i*5+4]);
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        /**
         * Returns the last span of the given kind whose flags are exactly SPAN_MARK_MARK, which
         * are the zero-length markers placed when a tag opens. It returns null when there are
         * none. Spans set on closing use flags 0, so they are never mistaken for markers.
         */
        private Object findLastSpan(Editable text, Class<?> kind) {
            Object[] spans = text.getSpans(0, text.length(), kind);

            if (spans.length == 0) {
                return null;
            }

            for(int i = spans.length; i > 0; i--) {
                if(text.getSpanFlags(spans[i-1]) == Spannable.SPAN_MARK_MARK) {
                    //return the last span still marked as open
                    return spans[i-1];
                }
            }
            return null;
        }
    }

    /**
     * Returns the HashMap entries of result, in order, with each String value that parses as a
     * JSON array or object replaced by the parsed value. The maps are changed in place, and
     * entries that are not HashMaps are left out. Replacing the value of an existing key is not a
     * structural change, so iterating keySet while doing so is allowed.
     */
    public static ArrayList parseEmbeddedJson(ArrayList result){
        ArrayList output = new ArrayList();
        for (Object entry : result){
            if (entry instanceof HashMap){
                HashMap hEntry = (HashMap)entry;
                Iterator it = hEntry.keySet().iterator();
                while (it.hasNext()){
                    String entryKey = (String)it.next();
                    String entryValue = null;
                    if (hEntry.get(entryKey) instanceof String){
                        entryValue = (String)hEntry.get(entryKey);
                        Object parsedJson = null;
                        try {
                            // Array parsing is tried first and object parsing second. A string
                            // that is neither, such as "123" or plain text, stays a String.
                            parsedJson = JsonArray.readFrom(entryValue);
                        }catch (Exception arrayParse){
                            try {
                                parsedJson = JsonObject.readFrom(entryValue);
                            }catch (Exception objectParse){
                                //no need to handle
                            }
                        }
                        if (parsedJson!=null)
                            hEntry.put(entryKey, parsedJson);
                    }
                }
                output.add(hEntry);
            }
        }
        return output;
    }

    /**
     * Sorts the list of HashMap records in place and returns the same list. When both records hold
     * a JsonObject under jsonToCompare, the text before the first space of their
     * fieldJsonToCompare value selects an array in each object, and the first strings of those
     * arrays are compared. When both hold JsonArrays, their first strings are compared. Otherwise,
     * or on any exception, toCompare is compared as a number or as a String.
     */
    public static ArrayList sortByFields(ArrayList result, final String toCompare, final String jsonToCompare, final String fieldJsonToCompare, final Boolean isNumeric) {
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object firstObj, Object secondObj) {

                HashMap first = (HashMap)firstObj;
                HashMap second = (HashMap)secondObj;

                try {
                    if (first.get(jsonToCompare)!=null && second.get(jsonToCompare)!=null && first.get(jsonToCompare) instanceof JsonObject && second.get(jsonToCompare) instanceof JsonObject) {
                        JsonObject fJson = (JsonObject) first.get(jsonToCompare);
                        JsonObject sJson = (JsonObject)second.get(jsonToCompare);
                        String fKey = (String)first.get(fieldJsonToCompare);
                        String sKey = (String)second.get(fieldJsonToCompare);
                        // For example, a field value of "fri 20:00" selects the key "fri" in the
                        // JSON object.
                        fKey = fKey.split(" ")[0];
                        sKey = sKey.split(" ")[0];
                        return fJson.get(fKey).asArray().get(0).asString().compareTo(sJson.get(sKey).asArray().get(0).asString());
                    }
                    else if (first.get(jsonToCompare)!=null && second.get(jsonToCompare)!=null && first.get(jsonToCompare) instanceof JsonArray && second.get(jsonToCompare) instanceof JsonArray) {
                        JsonArray fJson = (JsonArray) first.get(jsonToCompare);
                        JsonArray sJson = (JsonArray)second.get(jsonToCompare);
                        return fJson.get(0).asString().compareTo(sJson.get(0).asString());
                    }
                }catch(Exception e){
                    // fall back to comparing the plain field
                }

                // In numeric mode each value may be an Integer or a numeric String. A null value
                // or a non-numeric value throws out of the sort.
                if (isNumeric){
                    int a = first.get(toCompare) instanceof Integer?(Integer)first.get(toCompare):Integer.parseInt((String)first.get(toCompare));
                    int b = second.get(toCompare) instanceof Integer?(Integer)second.get(toCompare):Integer.parseInt((String)second.get(toCompare));
                    int value = a-b;
                    return value;
                }else
                    return ((String)first.get(toCompare)).compareTo((String)second.get(toCompare));
            }
        });
        return result;
    }

    /**
     * Reads the cursor's current row into a map from column name to value. Each column is read as
     * a string and then stored as a JSON object, a JSON array or the raw string, in that order of
     * preference. The cursor must already be on a row, and it is neither moved nor closed here.
     * The method returns null when there are no columns or no column with a value.
     */
    public static HashMap<String, Object> cursorToMap(Cursor c)
    {
        HashMap<String,Object> row = new HashMap<String, Object>();
        int totalColumn = 0;
        if ((totalColumn=c.getColumnCount())>0) {
            for (int i = 0; i < totalColumn; i++) {
                try {
                    String columnName = c.getColumnName(i);
                    String columnValue = c.getString(i);

                    Object value = null;
                    try {
                        // Json.parse throws for a null column, so both attempts fail, value stays
                        // null and the column is left out. A numeric string such as "12" parses as
                        // a JSON number, fails both conversions and is kept as text.
                        JsonObject loadJson = Json.parse(columnValue).asObject();
                        if (loadJson != null)
                            value = loadJson;
                    } catch (Exception e1) {
                        try {
                            JsonArray loadJson = Json.parse(columnValue).asArray();
                            if (loadJson != null)
                                value = loadJson;
                        } catch (Exception e2) {
                            //do nothing
                        }
                    }

                    if (value == null)
                        value = columnValue;
                    if (value != null) {
                        row.put(columnName, value);
                        // indexer_name copies the value of the first column, in column order,
                        // whose name contains "_name".
                        if (columnName.contains("_name") && !row.containsKey("indexer_name"))
                            row.put("indexer_name", value);
                    }
                } catch (Exception ex) {
                    // skip unreadable columns
                }
            }
            if (row.size()>0)
                return row;
            else
                return null;
        }

        return null;
    }

    /**
     * Posts the change to the view's message queue so it runs on the UI thread, after anything
     * already queued. A null layout is ignored.
     */
    public static void setRefreshingSafely(final SwipeRefreshLayout refreshLayout, final boolean refreshing) {
        if (refreshLayout!=null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Below API 16 the older setBackgroundDrawable call is used, because setBackground does not
     * exist there.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable drawable){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Walks the children recursively, clearing image drawables and drawing caches. An ImageButton
     * is also an ImageView, so it passes both checks. For every child that is a ViewGroup, the
     * method recurses into it and then clears the background and drawing cache of parentView
     * itself.
     */
    public static void releaseImages(ViewGroup parentView)
    {
        try {
            for (int i=0;i<parentView.getChildCount();i++){
                if (parentView.getChildAt(i) instanceof ImageView){
                    ((ImageView)parentView.getChildAt(i)).setImageDrawable(null);
                    parentView.getChildAt(i).destroyDrawingCache();
                }
                if (parentView.getChildAt(i) instanceof ImageButton){
                    ((ImageButton)parentView.getChildAt(i)).setImageDrawable(null);
                    parentView.getChildAt(i).destroyDrawingCache();
                }
                if (parentView.getChildAt(i) instanceof ViewGroup){
                    releaseImages((ViewGroup)parentView.getChildAt(i));
                    try {
                        setBackgroundCompat(parentView, null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    parentView.destroyDrawingCache();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Releases images, removes every child and then clears main_image. Each stage sits in its own
     * try block, so a failure while removing views still leaves main_image cleared.
     */
    public static void removeAllViewsAndRelease(ViewGroup parentView, ImageView main_image)
    {
        try {
            if (parentView.getChildCount() > 0) {
                releaseImages(parentView);
            }
            parentView.removeAllViews();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            if (main_image != null){
                main_image.setImageDrawable(null);
                main_image.destroyDrawingCache();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void linkifyTextDefault(TextView textViewToLink, boolean phone, boolean artists, boolean http, String actScheme, String areaScheme){
        linkifyTextWithTypes(textViewToLink, http, true, phone, artists, "http://", actScheme, areaScheme);
    }

    public static void linkifyTextWithTypes(TextView textViewToLink, boolean http, boolean email, boolean phone, boolean artists, String httpScheme, String actScheme, String areaScheme){
        // The filter returns the matched text unchanged, so each link is the given scheme in front
        // of the text as written.
        Linkify.TransformFilter filter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return match.group();
            }
        };
        if (email)
            Linkify.addLinks(textViewToLink, android.util.Patterns.EMAIL_ADDRESS, "mailto:", null, filter);
        if (http)
            Linkify.addLinks(textViewToLink, android.util.Patterns.WEB_URL, httpScheme, null, filter);
        if (artists)
            Linkify.addLinks(textViewToLink, LinkPatterns.ACT_PATTERN,actScheme, null, filter);
        if (phone)
            Linkify.addLinks(textViewToLink, LinkPatterns.AREA_PATTERN,areaScheme, null, filter);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status, such as missing, outdated
     * or disabled, gives false.
     */
    public static boolean isPlayServicesAvailable(Activity callerActivity) {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(callerActivity);
        boolean isPlayServiceAvail =(result == ConnectionResult.SUCCESS);
        return isPlayServiceAvail;
    }

    /**
     * A network that is still connecting counts as connected. A missing ConnectivityManager or no
     * active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm !=null && (cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnectedOrConnecting())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * First looks for an existing broadcast PendingIntent with request code alarm_i_id, using
     * FLAG_NO_CREATE. PendingIntent matching ignores extras, so a bare receiver Intent finds the
     * one scheduleAlarm registered. Failing that, the preference flag "<id>_<alarm_i_id>" is
     * checked, for example "favorite_42_2105". A missing extra reads as code 0.
     */
    public static boolean isAlarmScheduled(Context context, Intent alarm_intent, String id){
        boolean isAlarmScheduled = false;
        if (alarm_intent!=null && alarm_intent.getExtras()!=null) {
            Integer alarm_i_id = alarm_intent.getExtras().getInt("alarm_i_id");
            isAlarmScheduled = PendingIntent.getBroadcast(context, alarm_i_id, new Intent(context, pzLocalNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)!=null;
            if (!isAlarmScheduled) {
                SharedPreferences mSharedPreferences = context.getSharedPreferences("pzAppNotifications", Context.MODE_PRIVATE);
                isAlarmScheduled = mSharedPreferences.getBoolean(String.format("%s_%d", id, alarm_i_id),false);
            }
        }
        return isAlarmScheduled;
    }

    /**
     * PermissionChecker also takes app-ops into account, so a permission revoked through app-ops
     * returns false as well.
     */
    public static boolean hasPermission(Context context, String lPermission)
    {
        int result = android.support.v4.content.PermissionChecker.checkSelfPermission(context, lPermission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when exactly one row was updated. Zero rows or several rows both give
     * false.
     */
    public static boolean updateRows(String tableName, ContentValues argsToUpdate, String whereClause, String[] whereArgs)
    {
        int num = AppDatabase.getInstance().update(tableName,argsToUpdate,whereClause,whereArgs);
        if (num == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the isDisplayFlag column of the row whose _id equals the record's "_id", which must be
     * a String. It returns true only when the first matching row holds 1. The finally block closes
     * the cursor on both paths.
     */
    public static boolean hasFlagSet(final HashMap<String, ?> event, String tableName, String isDisplayFlag)
    {
        String[] projection = {isDisplayFlag};
        String selection = "_id = ?";
        String[] selectionArgs = { (String)event.get("_id") };

        Cursor cursor = AppDatabase.getInstance().query(
                tableName,      // The table to query
                projection,     // The columns to return
                null,
                selection,      // The columns for the WHERE clause
                selectionArgs   // The values for the WHERE clause
        );

        try {
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                return cursor.getInt(0)==1;
            }else
                return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Converts each member into a plain map value. Strings become String, arrays and objects stay
     * as JSON values, whole numbers become Integer or Long, booleans become Boolean, and a JSON
     * null stays a JsonValue. Any exception stops the conversion and returns the entries added so
     * far.
     */
    public static HashMap<String, Object> jsonToMap(JsonObject source) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            Iterator<JsonObject.Member> keysItr = source.iterator();
            if (keysItr.hasNext()) {
                while (keysItr.hasNext()) {
                    String key = keysItr.next().getName();
                    Object value = null;
                    if (source.get(key).isString())
                        value = source.get(key).asString();
                    else if (source.get(key).isArray())
                        value = source.get(key).asArray();
                    else if (source.get(key).isObject())
                        value = source.get(key).asObject();
                    else if (source.get(key).isNumber()) {
                        // Numbers beyond int range fall back to Long. A fraction makes asLong
                        // throw as well, which ends the loop through the outer catch.
                        try {
                            value = source.get(key).asInt();
                        } catch (Exception ex){
                            value = source.get(key).asLong();
                        }
                    }else if (source.get(key).isBoolean())
                        value = source.get(key).asBoolean();
                    else
                        value = source.get(key);
                    map.put(key, value);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Rebuilds the PendingIntent with the same request code, cancels it in AlarmManager and then
     * cancels the PendingIntent itself. It then removes the preference flag "<id>_<alarm_i_id>".
     * currentIntent must not be null, and without extras nothing happens.
     */
    public static void cancelAlarm(Context context, Intent currentIntent, String id){
        if (currentIntent.getExtras() != null) {
            Integer alarm_id = currentIntent.getExtras().getInt("alarm_i_id");
            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with this request code.
            // Matching ignores extras, so the alarm registered by scheduleAlarm is still the one
            // cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, new Intent(context, pzLocalNotificationReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mAlarmManager = null;
            try {
                mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mAlarmManager.cancel(pendingIntent);

                if (pendingIntent!=null)
                    pendingIntent.cancel();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences mSharedPreferences = context.getSharedPreferences("pzAppNotifications", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.remove(String.format("%s_%d", id, alarm_id));
                mEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a wake-up alarm at the alarm_fire_date wall-clock time, in milliseconds since the
     * epoch, with request code alarm_i_id. When id is given, it also records "<id>_<alarm_i_id>"
     * as true in preferences for isAlarmScheduled to read.
     */
    public static void scheduleAlarm(Context context, Intent alarmIntent, String id){
        if (alarmIntent!=null && alarmIntent.getExtras() != null) {
            try {
                // A missing extra reads as 0, which is a time in the past. AlarmManager delivers
                // past RTC alarms immediately.
                long trigger = alarmIntent.getExtras().getLong("alarm_fire_date");
                int alarm_id = alarmIntent.getExtras().getInt("alarm_i_id");
                // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its
                // extras. Scheduling the same code again therefore replaces the earlier alarm
                // rather than adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
                if (id != null) {
                    try {
                        SharedPreferences mSharedPreferences = context.getSharedPreferences("pzAppNotifications", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        mEditor.putBoolean(String.format("%s_%d", id, alarm_id), true);
                        mEditor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
