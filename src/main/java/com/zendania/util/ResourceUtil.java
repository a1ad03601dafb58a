/*
 * Looks up resource ids in the app's own package through Resources.getIdentifier, with the context
 * from Application.getContext; each public method fixes the resource type.
 */
package com.zendania.util;

import android.content.Context;

import com.zendania.Application;

/** Resource ids looked up by name in the app package. */
public class ResourceUtil {

    private static int id(String name, String type) {
        Context ctx = Application.getContext();
        // getIdentifier returns 0 when no resource has that name and type, and callers get that 0
        // unchanged.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getId(String name) {
        return id(name, "id");
    }

    public static int getLayoutId(String name) {
        return id(name, "layout");
    }

    public static int getDrawableId(String name) {
        return id(name, "drawable");
    }

    public static int getStringId(String name) {
        return id(name, "string");
    }
}
