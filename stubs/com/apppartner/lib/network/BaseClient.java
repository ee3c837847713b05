// Stand-in for the AppPartner library's network client base (outside code no registry serves):
// holds the success and fail commands and receives the response of a PostRequester.
package com.apppartner.lib.network;

import org.json.JSONObject;

public abstract class BaseClient {

    public interface Command {
        void execute(Object param);
    }

    protected Command successCommand;
    protected Command failCommand;

    public BaseClient(Command successCommand, Command failCommand) {
        this.successCommand = successCommand;
        this.failCommand = failCommand;
    }

    /** Called on the main thread with the parsed JSON answer, or with an error message. */
    public abstract void handlePostResponse(String responseTag, JSONObject result, String errorMsg);
}
