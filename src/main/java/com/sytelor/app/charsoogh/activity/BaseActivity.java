/*
 * Each show method first calls dismissAll, so opening the loading or error dialog closes the
 * other. The error dialog's button hands control to the runnable the caller passed; in the callers
 * here, that runnable shows loading again and restarts the request. loadPage needs a layout with a
 * WebView whose id is webview.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.utils.MyWebClient;

/**
 * The screens' loading dialog and the error dialog whose retry runs what failed; the web screens'
 * page.
 */
public class BaseActivity extends FragmentActivity {
    private Dialog loadingDialog, errorDialog;

    public void showLoading() {
        dismissAll();
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(new ProgressBar(this));
        // Because it is not cancelable, back and outside taps leave it up, and it closes only
        // through dismissAll.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void showError(final Runnable retry) {
        dismissAll();
        errorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.error_connection)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on its button press, and the retry's own showLoading
                        // calls dismissAll again.
                        retry.run();
                    }
                })
                .show();
    }

    /**
     * The fields keep their last dialogs after dismissal, and dismissing an already closed dialog
     * again has no effect.
     */
    public void dismissAll() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /** Shows the url in the layout's WebView, with JavaScript on, through MyWebClient. */
    protected void loadPage(String url) {
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        MyWebClient client = new MyWebClient();
        client.setContext(this);
        webView.setWebViewClient(client);
        webView.loadUrl(url);
    }
}
