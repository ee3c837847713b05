package com.dalmero.guru.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dalmero.guru.R;
import com.dalmero.guru.activities.BaseActivity;

/**
 * Base of the app's fragments: knows whether it runs on a tablet and uses its activity's progress
 * dialog and toasts.
 */
public class BaseFragment extends Fragment {

    protected boolean isTablet;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isTablet = activity.getResources().getBoolean(R.bool.is_tablet);
    }

    protected void showProgressDialog(String title, String message, boolean indeterminate) {
        ((BaseActivity) getActivity()).showProgressDialog(title, message, indeterminate);
    }

    protected void dismissProgressDialog() {
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    protected void showToast(String text, int length) {
        ((BaseActivity) getActivity()).showToast(text, length);
    }
}
