package com.dalmero.guru.clients;

import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.network.PostRequester;
import com.apppartner.lib.network.ResponseCodeParser;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends both like and unlike requests. Both share one handlePostResponse, so the callback cannot
 * tell which request finished.
 */
public class LikeClient extends BaseClient {
	
	public LikeClient(Command sCommand, Command fCommand) {
		super(sCommand, fCommand);
	}

	public void likeSet(User user, int setId) {
		// Actually make the request to the server. The request is sent
		// asynchronously, so the call to handlePostResponse will come
		// later, when the request was completed. Add in the parameters.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		params.add(new BasicNameValuePair("set_id", Integer.toString(setId)));

		// The user must not be null; its userId is read directly.
		PostRequester pRequest = new PostRequester("add-like", params, true, this, getClass().getSimpleName());
		pRequest.sendAsyncPOST();
	}
	
	/**
	 * Same parameters as likeSet; only the endpoint tag differs.
	 */
	public void unlikeSet(User user, int setId) {
		// Actually make the request to the server. The request is sent
		// asynchronously, so the call to handlePostResponse will come
		// later, when the request was completed. Add in the parameters.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		params.add(new BasicNameValuePair("set_id", Integer.toString(setId)));

		PostRequester pRequest = new PostRequester("remove-like", params, true, this, getClass().getSimpleName());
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
				// Both endpoints answer with a set, which is parsed into SetData and handed to the
				// success command.
				SetData set = new SetData(result);
				
				// Execute command to pass back to caller
				successCommand.execute(set);
			} else {
				failCommand.execute("Error Code on Server" + result.toString());
			}
		}
	}
}
