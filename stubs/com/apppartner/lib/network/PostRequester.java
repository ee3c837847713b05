// Stand-in for the AppPartner library's PostRequester (outside code no registry serves): sends a
// form POST to the base URL plus a path on a background thread and hands the JSON answer, or an
// error message, to the client on the main thread. The system property guru.baseUrl, when set,
// takes the place of the base URL given to setupBaseURL.
package com.apppartner.lib.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostRequester {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static String baseURL = "";
    private static boolean logRequests;

    private final String path;
    private final List<NameValuePair> params;
    private final BaseClient client;
    private final String responseTag;

    public static void setupBaseURL(String url, boolean logRequests) {
        baseURL = System.getProperty("guru.baseUrl", url);
        PostRequester.logRequests = logRequests;
    }

    /** Only JSON answers are supported, so jsonResponse is expected to be true. */
    public PostRequester(String path, List<NameValuePair> params, boolean jsonResponse, BaseClient client, String responseTag) {
        this.path = path;
        this.params = params;
        this.client = client;
        this.responseTag = responseTag;
    }

    public void sendAsyncPOST() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            public void run() {
                JSONObject result = null;
                String errorMsg = null;
                try {
                    result = new JSONObject(post());
                } catch (Exception e) {
                    errorMsg = responseTag + ": " + e;
                }
                final JSONObject finalResult = result;
                final String finalErrorMsg = errorMsg;
                mainHandler.post(new Runnable() {
                    public void run() {
                        client.handlePostResponse(responseTag, finalResult, finalErrorMsg);
                    }
                });
            }
        });
    }

    private String post() throws Exception {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        if (logRequests) Log.d("PostRequester", baseURL + path + "?" + body);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseURL + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) throw new java.io.IOException("HTTP " + code);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
