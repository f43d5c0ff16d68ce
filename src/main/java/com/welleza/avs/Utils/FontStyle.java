/*
 * One enum constant per font asset path. getTypeface builds a new Typeface from that path on every
 * call, with no caching.
 */
package com.welleza.avs.Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts, read from assets.
 */
public enum FontStyle {
    TEXTSTYLE("fonts/exo2medium.ttf");

    private final String asset;

    FontStyle(String asset) {
        this.asset = asset;
    }

    public Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), asset);
    }
}
