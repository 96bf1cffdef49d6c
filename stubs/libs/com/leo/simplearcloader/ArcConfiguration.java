/*
 * Stand-in for the SimpleArcLoader library's ArcConfiguration (com.leo.simplearcloader), written
 * for this app: it carries the text SimpleArcDialog shows under its spinning arc. The app only
 * calls the constructor and setText.
 */
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    private String mText = "";

    public ArcConfiguration(Context context) {
    }

    public void setText(String text) {
        mText = text;
    }

    String getText() {
        return mText;
    }
}
