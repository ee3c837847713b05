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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of sets, optionally for one user. The result is delivered as an ArrayList of
 * SetData.
 */
public class LoadSetsClient extends BaseClient {
	
	public LoadSetsClient(Command sCommand, Command fCommand) {
		super(sCommand, fCommand);
	}

	public void fetchSetsForUser(User user, int setSort, int page) {
		// Actually make the request to the server. The request is sent
		// asynchronously, so the call to handlePostResponse will come
		// later, when the request was completed. Add in the parameters.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// With a null user, user_id is left out entirely rather than sent empty.
		if (user != null) params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		params.add(new BasicNameValuePair("sort", Integer.toString(setSort)));
		params.add(new BasicNameValuePair("page", Integer.toString(page)));

		PostRequester pRequest = new PostRequester("fetch-sets", params, true, this, getClass().getSimpleName());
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
				ArrayList<SetData> sets = new ArrayList<SetData>();
				
				// A JSONException is only logged. The success command still runs with the sets
				// parsed so far, possibly none.
				try {
					// Fetch sets in the objects array
					JSONArray jsonArray = result.getJSONArray("objects");
					int len = jsonArray.length();
					
					// Parse all set JSON info
					for (int i = 0; i < len; i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						SetData set = new SetData(json);
						sets.add(set);
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Execute command to pass back to caller
				successCommand.execute(sets);
			} else {
				failCommand.execute("Error Code on Server" + result.toString());
			}
		}
	}
}
