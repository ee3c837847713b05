// Stand-in for the Mobclix ad SDK (an ad service, not rebuilt): what a banner tells its listeners.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
    String keywords();
    String query();
    void onAdClick(MobclixAdView view);
    void onCustomAdTouchThrough(MobclixAdView view, String string);
    void onFailedLoad(MobclixAdView view, int errorCode);
    boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);
    void onSuccessfulLoad(MobclixAdView view);
}
