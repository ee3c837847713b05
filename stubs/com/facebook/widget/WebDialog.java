// Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the app-request dialog. It shows the
// request's title and message with Send and Cancel; Send completes with a "request" id, Cancel
// with a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int lastRequestId;

    private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle(params.getString("title"));
        setMessage(params.getString("message"));
        setButton(BUTTON_POSITIVE, "Send", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                // Request ids come from an in-process counter starting at 1, not from Facebook.
                values.putString("request", String.valueOf(++lastRequestId));
                if (listener != null) listener.onComplete(values, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }

    public static class RequestsDialogBuilder {

        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored here; the Facebook SDK uses it to authorize the request dialog it
         * loads.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
