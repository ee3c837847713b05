package com.dalmero.guru.clients;

import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.network.PostRequester;
import com.apppartner.lib.network.ResponseCodeParser;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs a Facebook user in. The result is a User built from the server response.
 */
public class LoginClient extends BaseClient {
	
	public LoginClient(Command sCommand, Command fCommand) {
		super(sCommand, fCommand);
	}

	public void loginWithFacebook(User user) {
		// Actually make the request to the server. The request is sent
		// asynchronously, so the call to handlePostResponse will come
		// later, when the request was completed. Add in the parameters.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The user must not be null; its fields are sent unchanged.
		params.add(new BasicNameValuePair("fb_id", user.fbId));
		params.add(new BasicNameValuePair("username", user.username));
		params.add(new BasicNameValuePair("email", user.email));

		PostRequester pRequest = new PostRequester("login-with-facebook", params, true, this, getClass().getSimpleName());
		pRequest.sendAsyncPOST();
	}
	
	@Override
	public void handlePostResponse(String responseTag, JSONObject result, String errorMsg) {
		// See if there was an error with the result JSON
		if (result == null || errorMsg != null) {
			// If result is null while errorMsg is null too, the fail command receives null.
			failCommand.execute(errorMsg);
		} else {
			if (!ResponseCodeParser.checkJSONHasErrorCode(result, false, MyApp.getInstance().getCurrentActivity())) {
				// A new User is built from the response. The user passed to loginWithFacebook is
				// not updated.
				User user = new User(result);
				
				// Execute command to pass back to caller
				successCommand.execute(user);
			} else {
				failCommand.execute("Error Code on Server" + result.toString());
			}
		}
	}
}
