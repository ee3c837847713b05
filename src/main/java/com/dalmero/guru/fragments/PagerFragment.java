/*
 * Shows one product in a pager page: its image, name, price and sold-out badge. Tapping the image
 * or the price button passes the product to PagerListener.onProductClick. onCreateView finds the
 * views, gets back a missing product or listener, and then calls refreshUI to fill everything in.
 */
package com.dalmero.guru.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.ui.CustomImageButton;
import com.dalmero.guru.R;
import com.dalmero.guru.models.ProductData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pager page for a single product. It needs the product passed to the constructor, because
 * refreshUI reads it without a null check. The product is kept in the arguments as well, so a page
 * that the system recreates with the no-argument constructor gets it back.
 */
public class PagerFragment extends Fragment {
    private ImageView contentImageView;
    private ImageView soldOutImageView;
    private TextView titleTextView;
    private TextView priceTextView;
    private CustomImageButton priceButton;

    private ProductData currentProductData;

    /**
     * Only stored and returned here.
     */
    private int pageNumber;
    private PagerListener listener;

    public PagerFragment() {

    }

    public PagerFragment(ProductData productData) {
        this.currentProductData = productData;

        Bundle arguments = new Bundle();
        // Stored as JSON text, which onCreateView parses back into a ProductData.
        arguments.putString("kProductJson", productData.toJSON().toString());
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pager, container, false);

        // A recreated page takes its product from the arguments and reports taps to its activity.
        if (currentProductData == null) {
            try {
                // If the JSON fails to parse, the stack trace is printed and currentProductData
                // stays null.
                currentProductData = new ProductData(new JSONObject(getArguments().getString("kProductJson")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A listener set through setListener wins; otherwise the activity is used if it implements
        // PagerListener.
        if (listener == null && getActivity() instanceof PagerListener) {
            listener = (PagerListener) getActivity();
        }

        contentImageView = (ImageView) rootView.findViewById(R.id.fragment_pager_content_imageView);
        soldOutImageView = (ImageView) rootView.findViewById(R.id.fragment_pager_sold_out_imageView);
        titleTextView = (TextView) rootView.findViewById(R.id.fragment_pager_title_textView);
        priceTextView = (TextView) rootView.findViewById(R.id.fragment_pager_price_textView);
        priceButton = (CustomImageButton) rootView.findViewById(R.id.fragment_pager_price_button);

        Typeface titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Verdana.ttf");
        titleTextView.setTypeface(titleTypeface);

        Typeface priceTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-MdIt.otf");
        priceTextView.setTypeface(priceTypeface);

        refreshUI();

        return rootView;
    }

    /**
     * Needs the views from onCreateView. Each call sets new click listeners, replacing the earlier
     * ones.
     */
    public void refreshUI() {
        titleTextView.setText(currentProductData.productName);
        ImageLoader.getInstance().offthreadedImageForPath(currentProductData.productImage, contentImageView, null);
        // productPrice is a string, shown with a "$" in front.
        priceTextView.setText("$" + currentProductData.productPrice);

        if (currentProductData.isOutOfStock) {
            soldOutImageView.setVisibility(View.VISIBLE);
        }
        else {
            soldOutImageView.setVisibility(View.GONE);
        }

        // Shrink the price text for each character beyond five
        int textSize = 15;

        // Example: a 7-character price runs the loop twice, so 15 - 2 - 2 = 11; five characters or
        // fewer keep 15.
        if (currentProductData.productPrice.length() > 5) {
            for (int i = currentProductData.productPrice.length(); i > 5; i--) {
                textSize -= 2;
            }
        }

        priceTextView.setTextSize(textSize);

        contentImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductClick(currentProductData);
                }
            }
        });

        priceButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductClick(currentProductData);
                }
            }
        });
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public PagerListener getListener() {
        return listener;
    }

    public void setListener(PagerListener listener) {
        this.listener = listener;
    }

    public interface PagerListener {
        public void onProductClick(ProductData productData);
    }
}
