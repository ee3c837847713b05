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
 * Posts a comment on a set; the outcome reaches the caller only through the success or fail
 * command given to the constructor.
 */
public class CreateCommentClient extends BaseClient {
	
	public CreateCommentClient(Command sCommand, Command fCommand) {
		super(sCommand, fCommand);
	}

	public void createComment(User user, int setId, String code, String comment) {
		// Actually make the request to the server. The request is sent
		// asynchronously, so the call to handlePostResponse will come
		// later, when the request was completed. Add in the parameters.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		params.add(new BasicNameValuePair("set_id", Integer.toString(setId)));
		params.add(new BasicNameValuePair("comment_code", code));
		params.add(new BasicNameValuePair("comment_text", comment));

		PostRequester pRequest = new PostRequester("create-comment", params, true, this, getClass().getSimpleName());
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
				// The response is parsed as a SetData, not as a comment, and that set is what the
				// caller receives.
				SetData set = new SetData(result);
				
				// Execute command to pass back to caller
				successCommand.execute(set);
			} else {
				// The raw response JSON is appended so the caller can see the server's error code.
				failCommand.execute("Error Code on Server" + result.toString());
			}
		}
	}
}
