// Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): there is no Facebook here, so
// opening a session signs in the profile named by the system property facebook.id (with
// facebook.name and facebook.email), and fails when it is not set. An opened session is
// remembered in the app's preferences until closeAndClearTokenInformation.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String PREFS = "com.facebook.Session";
    private static final String kCachedId = "kCachedId";
    private static Session activeSession;

    private final Context context;
    private SessionState state = SessionState.CLOSED;

    private Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        String id = System.getProperty("facebook.id");
        if (id == null || id.isEmpty()) {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            if (callback != null) callback.call(session, session.state, new FacebookException("No Facebook account on this device"));
            return null;
        }
        session.prefs().edit().putString(kCachedId, id).commit();
        session.state = SessionState.OPENED;
        activeSession = session;
        if (callback != null) callback.call(session, session.state, null);
        return session;
    }

    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        String id = session.prefs().getString(kCachedId, null);
        if (id == null || !id.equals(System.getProperty("facebook.id"))) return null;
        session.state = SessionState.OPENED;
        activeSession = session;
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        prefs().edit().remove(kCachedId).commit();
        state = SessionState.CLOSED;
        if (activeSession == this) activeSession = null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
