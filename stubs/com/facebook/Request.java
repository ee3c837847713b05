// Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the "me" request answers, on the main
// thread, the profile named by the system properties facebook.id, facebook.name and
// facebook.email while the session is open, and no user otherwise.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (session == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response());
                } else {
                    GraphUser user = new GraphUser(System.getProperty("facebook.id"), System.getProperty("facebook.name", ""), System.getProperty("facebook.email"));
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }
}
