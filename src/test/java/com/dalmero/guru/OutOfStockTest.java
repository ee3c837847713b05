/*
 * Follows a product from the set detail pager into WebActivity and back. A confirmed report
 * finishes with the product id, the detail screen then shows the sold-out mark on that product
 * only, and the mark is written into the set JSON kept in the detail intent. A failed report shows
 * a toast, leaves WebActivity open and marks nothing.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalmero.guru.activities.SetDetailActivity;
import com.dalmero.guru.activities.WebActivity;
import com.dalmero.guru.models.SetData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OutOfStockTest extends AppTest {

    @Test
    public void markOutOfStockFromProductPage() throws Exception {
        SetDetailActivity detail = SetDetailTest.openFirstSet(openFeed());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.activity_set_detail_pager);
        page(pager, "Leather Tote").findViewById(R.id.fragment_pager_content_imageView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // 35 is the request code the detail screen uses when opening a product page.
        assertEquals(35, request.requestCode);

        // Built from the captured intent, WebActivity gets the URL and product id the detail
        // screen sent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, request.intent).setup().get();
        assertEquals("http://shop.example/products/8", shadowOf((WebView) web.findViewById(R.id.activity_web_webView)).getLastLoadedUrl());

        // Cancel leaves everything as it was.
        shadowOf(web).clickMenuItem(Menu.FIRST);
        // The negative button has no listener, so nothing is sent and the activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(web.isFinishing());

        shadowOf(web).clickMenuItem(Menu.FIRST);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Is this product sold out at the store?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing shows the report succeeded, since only the success command calls finish.
        waitFor(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(8, shadowOf(web).getResultIntent().getIntExtra("kProductId", -1));

        // The web result is delivered to the detail activity as onActivityResult would receive it.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(pager, "Leather Tote").findViewById(R.id.fragment_pager_sold_out_imageView).getVisibility());
        assertEquals(View.GONE, page(pager, "Ankle Boots").findViewById(R.id.fragment_pager_sold_out_imageView).getVisibility());

        // The mark stays for the next time the set is read.
        SetData set = new SetData(new JSONObject(detail.getIntent().getStringExtra("kSetJson")));
        assertTrue(set.products.get(0).isOutOfStock);
        assertFalse(set.products.get(1).isOutOfStock);
    }

    @Test
    public void failedReportShowsToastAndMarksNothing() throws Exception {
        SetDetailActivity detail = SetDetailTest.openFirstSet(openFeed());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.activity_set_detail_pager);
        // The price button also starts a product page for result.
        page(pager, "Leather Tote").findViewById(R.id.fragment_pager_price_button).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();

        // Stopping the server first makes the report fail.
        server.stop();
        shadowOf(web).clickMenuItem(Menu.FIRST);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Could not load data. Please check your network connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(web.isFinishing());
        SetData set = new SetData(new JSONObject(detail.getIntent().getStringExtra("kSetJson")));
        assertFalse(set.products.get(0).isOutOfStock);
    }

    /** The pager's page for the product with this name. */
    private static View page(ViewPager pager, String productName) {
        // Only pages the pager has already created are searched; if the product's page is not
        // among them the AssertionError names the product.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (productName.equals(((TextView) page.findViewById(R.id.fragment_pager_title_textView)).getText().toString())) return page;
        }
        throw new AssertionError("no page for " + productName);
    }
}
