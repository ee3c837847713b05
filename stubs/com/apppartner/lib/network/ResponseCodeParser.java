// Stand-in for the AppPartner library's ResponseCodeParser (outside code no registry serves):
// tells whether an answer is an error object, {"error_code": N, "error": "message"}.
package com.apppartner.lib.network;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONObject;

public class ResponseCodeParser {

    public static boolean checkJSONHasErrorCode(JSONObject result, boolean showError, Activity activity) {
        boolean hasError = result.has("error_code");
        if (hasError && showError && activity != null) {
            Toast.makeText(activity, result.optString("error"), Toast.LENGTH_SHORT).show();
        }
        return hasError;
    }
}
