/*
 * Signs in in two steps: a button click opens a Facebook session, the session callback fetches the
 * profile, and loginClient sends it to the server. The success command stores the returned user's
 * JSON in UserManager and finishes with RESULT_OK. Every failure goes through loginFailed, which
 * closes the dialog, clears the Facebook token and shows a toast.
 */
package com.dalmero.guru.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.apppartner.lib.network.BaseClient;
import com.dalmero.guru.R;
import com.dalmero.guru.clients.LoginClient;
import com.dalmero.guru.managers.UserManager;
import com.dalmero.guru.models.User;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * Signs the user in with Facebook, then with the server, stores the user and returns RESULT_OK.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The first command receives the server's User on success; the second receives the error,
     * which is only logged before the shared failure handling.
     */
    private LoginClient loginClient = new LoginClient(new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            dismissProgressDialog();
            User user = (User) param;
            UserManager.getInstance().updateCurrentUser(user.toJSON());
            setResult(RESULT_OK);
            finish();
        }
    }, new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            Log.w(getClass().getSimpleName(), String.valueOf(param));
            loginFailed();
        }
    });

    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Any state that is not open, such as a cancelled or failed open, counts as failure;
            // the progress dialog appears only once the session is open.
            if (!state.isOpened()) {
                loginFailed();
                return;
            }
            showProgressDialog(null, "Logging in...", true);
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser graphUser, Response response) {
                    // A null profile means the Graph request failed, so no server call is made.
                    if (graphUser != null) {
                        loginClient.loginWithFacebook(new User(graphUser));
                    } else {
                        loginFailed();
                    }
                }
            }).executeAsync();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.activity_login_facebook_btn_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.openActiveSession(LoginActivity.this, true, sessionCallback);
            }
        });
    }

    private void loginFailed() {
        dismissProgressDialog();
        Session session = Session.getActiveSession();
        if (session != null) {
            // Clearing the token makes the next click start a fresh Facebook login instead of
            // reusing the failed session.
            session.closeAndClearTokenInformation();
        }
        showToast("Could not log in. Please check your network connection and try again.", Toast.LENGTH_SHORT);
    }
}
