// Stand-in for the Audience Network ad SDK: no network, no real ads.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The small mark that labels a native ad.
 */
public final class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
