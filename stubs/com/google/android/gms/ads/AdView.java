// Stand-in for the AdMob SDK's banner (not served by the registries here): an empty view that
// logs the ad requests it gets.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs here; the SDK's loadAd fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "ad requested");
    }
}
