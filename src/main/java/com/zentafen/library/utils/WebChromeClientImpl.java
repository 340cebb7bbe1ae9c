/*
 * Feeds WebView page-load progress to an optional ProgressBar and shows JavaScript alert()
 * messages in an AppCompat dialog titled with the app name.
 */
package com.zentafen.library.utils;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.zentafen.library.R;

public class WebChromeClientImpl extends WebChromeClient {
    /**
     * Null when the no-argument constructor is used, in which case progress updates only reach the
     * superclass.
     */
    private ProgressBar progressBar;

    public WebChromeClientImpl() {
        this(null);
    }

    public WebChromeClientImpl(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            // At 100 the bar is hidden. Any lower value shows it again, so a new load after a
            // finished one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.lab_confirm, null);
        // cancel() makes the script's alert() return at once, without waiting for the confirm
        // button. Returning true stops the WebView from showing its own dialog.
        result.cancel();
        builder.show();
        return true;
    }
}
