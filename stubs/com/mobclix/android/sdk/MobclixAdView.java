// Stand-in for the Mobclix ad SDK (an ad service, not rebuilt): a banner view. There is no ad network
// here, so once attached to a window it reports to its listeners that no ad could be loaded.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MobclixAdView extends FrameLayout {

    /** The error code reported when no ad is available. */
    public static final int UNAVAILABLE = -503;

    private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

    public MobclixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
        return listeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                for (MobclixAdViewListener listener : listeners) {
                    listener.onFailedLoad(MobclixAdView.this, UNAVAILABLE);
                }
            }
        });
    }
}
