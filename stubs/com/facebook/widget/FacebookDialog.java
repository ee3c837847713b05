// Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the native share dialog. There is no
// Facebook app here to present it, so canPresentShareDialog answers false.
package com.facebook.widget;

import com.facebook.FacebookException;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);
        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
    }

    /**
     * Always false in this stub; the Facebook SDK answers true when an installed Facebook app
     * supports the requested features.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result != null && result.getBoolean("didComplete");
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result != null ? result.getString("completionGesture", "") : "";
    }

    public PendingCall present() {
        throw new FacebookException("No Facebook app to present the share dialog");
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
