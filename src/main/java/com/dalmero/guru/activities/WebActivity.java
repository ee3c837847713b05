/*
 * Loads a product page into a WebView and adds one always-shown menu action. Choosing it asks for
 * confirmation, then outOfStockClient reports productId, and on success the activity finishes with
 * that id in its result. On failure it only shows a toast and stays open, so the user can try
 * again.
 */
package com.dalmero.guru.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.apppartner.lib.network.BaseClient;
import com.dalmero.guru.R;
import com.dalmero.guru.clients.OutOfStockClient;

/**
 * Shows a product's page from the "kUrl" extra. Its "mark out of stock" action reports the
 * product of "kProductId" to the server and returns RESULT_OK with that id.
 */
public class WebActivity extends BaseActivity {

    private int productId;

    /**
     * Success command: productId was read in onCreate, so the result carries the same id that was
     * reported.
     */
    private OutOfStockClient outOfStockClient = new OutOfStockClient(new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            dismissProgressDialog();
            showToast(getString(R.string.out_of_stock_message), Toast.LENGTH_SHORT);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("kProductId", productId);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }, new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            Log.w(getClass().getSimpleName(), String.valueOf(param));
            dismissProgressDialog();
            showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Falls back to -1 when the intent has no such extra.
        productId = getIntent().getIntExtra("kProductId", -1);
        WebView webView = (WebView) findViewById(R.id.activity_web_webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("kUrl"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the item id that onOptionsItemSelected checks for.
        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.mark_out_of_stock);
        item.setIcon(R.drawable.button_out_of_stock);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id goes to the default handling.
        if (item.getItemId() != Menu.FIRST) {
            return super.onOptionsItemSelected(item);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.out_of_stock_title)
                .setMessage(R.string.out_of_stock_question)
                .setPositiveButton(R.string.mark_out_of_stock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stays up until whichever command the client runs dismisses
                        // it.
                        showProgressDialog(null, "Sending...", true);
                        outOfStockClient.outOfStock(productId);
                    }
                })
                .setNegativeButton(R.string.cancel_text, null)
                .show();
        // Returns true at once, marking the item handled while the confirmation and report are
        // still pending.
        return true;
    }
}
