// Stand-in for the ad service's banner (not rebuilt): a placeholder that shows a word once loaded,
// with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests nothing, unlike the real loadAd, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Advertisement");
    }
}
