/*
 * Stand-in for the PhotoPicker library's OtherUtils (com.lling.photopicker.utils), written for
 * this app from the calls it makes: setApplication, getWidthInPx and dip2px.
 */
package com.lling.photopicker.utils;

import android.app.Application;
import android.content.Context;

public class OtherUtils {

    private static Application sApplication;

    /** Keeps the application the picker was set up with. */
    public static void setApplication(Application application) {
        sApplication = application;
    }

    /** Width of the screen in pixels. */
    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Converts dip to pixels, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
