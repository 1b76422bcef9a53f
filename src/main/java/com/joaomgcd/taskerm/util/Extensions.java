package com.joaomgcd.taskerm.util;

import android.content.Context;

import com.google.gson.Gson;

public final class Extensions {
    private static final Gson GSON = new Gson();

    public static String getString(int resId, Context context, Object[] formatArgs) {
        return context.getString(resId, formatArgs);
    }

    // JSON form in which objects travel to other apps
    public static String serialize(Object obj) {
        return GSON.toJson(obj);
    }
}
