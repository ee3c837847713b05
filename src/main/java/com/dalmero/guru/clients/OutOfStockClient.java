/*
 * Sends a product id to the server's out-of-stock endpoint and passes the reply to one of the two
 * commands given at construction. outOfStock builds the single form parameter and sends an
 * asynchronous POST. Later, handlePostResponse runs failCommand on a transport error, a null body
 * or a server error code. Otherwise it runs successCommand with a SetData built from the whole
 * reply.
 */
package com.dalmero.guru.clients;

import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.network.PostRequester;
import com.apppartner.lib.network.ResponseCodeParser;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.models.SetData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OutOfStockClient extends BaseClient {
	
	public OutOfStockClient(Command sCommand, Command fCommand) {
		super(sCommand, fCommand);
	}

	public void outOfStock(int productId) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_id", Integer.toString(productId)));
		
		PostRequester pRequest = new PostRequester("out-of-stock", params, true, this, getClass().getSimpleName());
		pRequest.sendAsyncPOST();
	}
	
	@Override
	public void handlePostResponse(String responseTag, JSONObject result, String errorMsg) {
		// See if there was an error with the result JSON
		if (result == null || errorMsg != null) {
			// errorMsg may be null here when only the body is missing, so failCommand can receive
			// null.
			failCommand.execute(errorMsg);
		} else {
			if (!ResponseCodeParser.checkJSONHasErrorCode(result, false, MyApp.getInstance().getCurrentActivity())) {
				SetData set = new SetData(result);
				
				// Execute command to pass back to caller
				successCommand.execute(set);
			} else {
				failCommand.execute("Error Code on Server" + result.toString());
			}
		}
	}
}
