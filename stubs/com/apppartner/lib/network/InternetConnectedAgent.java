// Stand-in for the AppPartner library's InternetConnectedAgent (outside code no registry serves):
// asks the ConnectivityManager whether a network is connected.
package com.apppartner.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class InternetConnectedAgent {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToInternetWithNotification(Context context) {
        boolean connected = isConnectedToInternet(context);
        if (!connected) {
            Toast.makeText(context, "No internet connection. Please check your network settings.", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
