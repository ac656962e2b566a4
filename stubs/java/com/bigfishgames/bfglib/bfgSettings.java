/* Stand-in for the publisher SDK's settings (com.bigfishgames.bfglib), kept in the app's shared preferences. */
package com.bigfishgames.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

public class bfgSettings {
    private static SharedPreferences settings() {
        return bfgManager.getBaseContext().getSharedPreferences("bfg_settings", Context.MODE_PRIVATE);
    }

    public static void set(String key, Object value) {
        settings().edit().putString(key, String.valueOf(value)).commit();
    }

    public static String getString(String key, String defaultValue) {
        return settings().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** The JSON object's keys and values, put into table (a new one when null); null for text that is not a JSON object. */
    public static Hashtable readFromJSON(String json, Hashtable table) {
        try {
            JSONObject object = new JSONObject(json);
            Hashtable result = table == null ? new Hashtable() : table;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, object.get(key));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
