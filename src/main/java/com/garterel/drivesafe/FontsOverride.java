package com.garterel.drivesafe;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a
 * font from the assets, so views that use that face show the app's font.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String typefaceFieldName, String assetPath) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A final field can't be set on every runtime; the screen goes on with the system face.
            Log.w("FontsOverride", "Typeface." + typefaceFieldName + " not replaced: " + e);
        }
    }
}
