/*
 * Plain stand-in for the ad SDK's banner view (ad services are not rebuilt): it shows a fixed
 * placeholder line in place of an ad and fetches nothing.
 */
package com.startad.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class SADView extends TextView {

    public SADView(Context context, String appId) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(String lang) {
        setText("Ad banner (stand-in, " + lang + ")");
    }

    public void destroy() {
        setText(null);
    }
}
