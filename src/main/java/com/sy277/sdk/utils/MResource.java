package com.sy277.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the SDK needs no R class of its own.
 */
public class MResource {
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
