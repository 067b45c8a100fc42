package com.startapp.sdk.adsbase.m;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether a view is visible: it exists and is shown (attached, and it and every ancestor
 * VISIBLE); any checkMode but 0 also asks that some part of it lies within the window.
 */
public final class a {

    public static boolean a(View view, int checkMode) {
        if (view == null || !view.isShown()) {
            return false;
        }
        return checkMode == 0 || view.getGlobalVisibleRect(new Rect());
    }
}
