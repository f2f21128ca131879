/*
 * One scheduled push (id, title, text, and pushTime in epoch seconds) and its storage as a JSON
 * array in push.json under the app cache directory. loadFromCache replaces the caller's list
 * contents with the parsed entries, and saveToCache rewrites the whole file from a list. A null or
 * empty list deletes the file, which then reads back as an empty list.
 */
package com.elvefen.operation;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public int pushId;
    public int pushTime;
    public String title;
    public String message;

    public PushMessage() {
    }

    public PushMessage(int id, String title, String message, int timestamp) {
        this.pushId = id;
        this.title = title;
        this.message = message;
        this.pushTime = timestamp;
    }

    public static void loadFromCache(Context context, ArrayList<PushMessage> list) {
        // The list is cleared first, so a missing, empty or malformed file yields an empty list
        // instead of stale entries.
        list.clear();
        String filename = context.getApplicationContext().getCacheDir() + "/push.json";

        String content = AppUtils.readFile(filename);
        OpLog.logDebug("PushEntry", "loadData, content is " + content);

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray array = new JSONArray(content);
                parseArray(array, list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips elements that are not objects or that lack any of the four keys, so one bad entry does
     * not drop the others.
     */
    public static void parseArray(JSONArray array, ArrayList<PushMessage> list) {
        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject json;
            try {
                json = array.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }

            PushMessage entry = new PushMessage();
            if (entry.fromJson(json)) {
                list.add(entry);
            }
        }
    }

    public static void saveToCache(Context context, ArrayList<PushMessage> list) {
        String filename = context.getApplicationContext().getCacheDir() + "/push.json";

        if (list == null || list.size() == 0) {
            AppUtils.writeFile("", filename);
            return;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = new JSONObject();
            list.get(i).toJson(json);
            array.put(json);
        }

        String content = array.toString();
        OpLog.logDebug("PushEntry", "saveData, content is " + content);

        AppUtils.writeFile(content, filename);
    }

    /**
     * Returns false when a key is missing or holds the wrong type. Fields set before the failure
     * keep their new values, but parseArray discards such an entry.
     */
    public boolean fromJson(JSONObject json) {
        try {
            pushId = json.getInt("pushid");
            title = json.getString("title");
            message = json.getString("message");
            pushTime = json.getInt("pushtime");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * The keys must match those read in fromJson. JSONObject.put with a null value removes the
     * key, so an entry with a null title or message fails fromJson when reloaded.
     */
    public boolean toJson(JSONObject json) {
        try {
            json.put("pushid", pushId);
            json.put("title", title);
            json.put("message", message);
            json.put("pushtime", pushTime);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
