package com.tallevia.market.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (login flag, token, name, city, phone, conversion table).
 */
public class SharedHelper {
    private static final String NAME = "market";

    public static <T> T get(String key, T def) {
        return get(UIUtils.getContext(), key, def);
    }

    /**
     * Reads a Boolean when the default is one, else a String.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (def instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
        }
        return (T) sp.getString(key, (String) def);
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = UIUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
