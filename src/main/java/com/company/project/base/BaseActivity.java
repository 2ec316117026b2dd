package com.company.project.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.company.project.global.RequestManager;

/**
 * Base of the app's screens. request(code) runs doInBackground off the main thread and hands its
 * result to onSuccess, or the exception it throws to onFailure, back on the main thread.
 */
public class BaseActivity extends Activity {

    // state passed to onFailure when doInBackground throws
    private static final int REQUEST_ERROR = -1;

    protected Context mContext;
    protected RequestManager mRequestManager = new RequestManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (!isShowToolbar() && getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * false hides the action bar.
     */
    protected boolean isShowToolbar() {
        return true;
    }

    public void request(final int requestCode) {
        new Thread(() -> {
            try {
                Object result = doInBackground(requestCode, null);
                mMainHandler.post(() -> onSuccess(requestCode, result));
            } catch (Exception e) {
                mMainHandler.post(() -> onFailure(requestCode, REQUEST_ERROR, e));
            }
        }).start();
    }

    public Object doInBackground(int requestCode, String id) throws Exception {
        return null;
    }

    public void onSuccess(int requestCode, Object result) {
    }

    public void onFailure(int requestCode, int state, Object result) {
    }
}
