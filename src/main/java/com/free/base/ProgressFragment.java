/*
 * Fragment base that shows a non-cancelable progress dialog on request, mirrors its resume state
 * in isResumed, and closes the dialog in onStop.
 */
package com.free.base;

import androidx.fragment.app.Fragment;

import com.free.base.e.SafeProgressDialog;

import free.proxy.vpninfinite.R;

public class ProgressFragment extends Fragment {


    public boolean isResumed;
    private SafeProgressDialog progressDialog;

    public void dismissProgress() {
        if (isProgressShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null
                && progressDialog.isShowing();
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    /**
     * Needs an attached activity, because the dialog is built on getActivity().
     * setCancelable(false) stops the back key from closing it, so only dismissProgress or onStop
     * closes it.
     */
    public void showProgress(String msg) {

        progressDialog = new SafeProgressDialog(getActivity(), R.style.DarkDialog);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed= false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed=true;
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgress();
    }
}
