package com.dalmero.guru.clients;

import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.network.PostRequester;
import com.apppartner.lib.network.ResponseCodeParser;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.models.Comment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of comments for a set. The result is delivered as an ArrayList of Comment to the
 * success command.
 */
public class LoadCommentsClient extends BaseClient {
	
	public LoadCommentsClient(Command sCommand, Command fCommand) {
		super(sCommand, fCommand);
	}

	public void loadComments(int page, int setId) {
		// Actually make the request to the server. The request is sent
		// asynchronously, so the call to handlePostResponse will come
		// later, when the request was completed. Add in the parameters.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", Integer.toString(page)));
		params.add(new BasicNameValuePair("set_id", Integer.toString(setId)));

		PostRequester pRequest = new PostRequester("load-comments", params, true, this, getClass().getSimpleName());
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
				ArrayList<Comment> comments = new ArrayList<Comment>();
				
				// A JSONException is only logged. The success command still runs with the comments
				// parsed so far, which may be an empty list.
				try {
					// Fetch comments in the objects array
					JSONArray jsonArray = result.getJSONArray("objects");
					int len = jsonArray.length();
					
					// Parse all comment JSON info
					for (int i = 0; i < len; i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Comment comment = new Comment(json);
						comments.add(comment);
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Execute command to pass back to caller
				successCommand.execute(comments);
			} else {
				failCommand.execute("Error Code on Server" + result.toString());
			}
		}
	}
}
