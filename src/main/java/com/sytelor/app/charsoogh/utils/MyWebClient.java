/*
 * Gives page-state feedback for the app's web screens through one WebViewClient whose behaviour
 * depends on the activity passed to setContext. For the map picker and full-width map screens, it
 * shows a loading indicator when a page starts and hides it when the page finishes. For
 * ActivityWebview, it also filters navigation: cart pages are refused, other sites go to an
 * external app, and the site's header and footer are hidden after each load. SSL errors and
 * main-frame load errors offer a retry dialog through BaseActivity. setContext must run before
 * loading, since every hook checks the context's type.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.ActivityMapPickerWeb;
import com.sytelor.app.charsoogh.activity.ActivityWebview;
import com.sytelor.app.charsoogh.activity.BaseActivity;

public class MyWebClient extends WebViewClient {
    /**
     * Public and null until setContext is called; any activity type other than the four checked
     * below gets only the default WebViewClient behaviour.
     */
    public Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (context != null) {
            if (context instanceof ActivityMapPickerWeb) {
                ((ActivityMapPickerWeb) context).showLoading();
            }
            if (context instanceof ActivityFullWidthMapWeb) {
                ((ActivityFullWidthMapWeb) context).showLoading();
            }
            if (context instanceof ActivityWebview) {
                // Both tests are substring matches on the whole URL. For example, a URL containing
                // the domain and "cart" is refused: the view steps back to the previous page and
                // returns true, so WebView does not load it.
                if (url.contains(context.getString(R.string.domain)) && url.contains("cart")) {
                    view.goBack();
                    return true;
                } else if (!url.contains(context.getString(R.string.domain))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    context.startActivity(intent);
                    ((ActivityWebview) context).finish();
                    return true;
                } else {
                    ((ActivityWebview) context).showLoading();
                }
            }
        }
        // False lets the WebView load the URL itself; this covers the map screens, on-domain
        // non-cart pages and a null context.
        return false;
    }

    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the page load; the retry in the dialog reloads the page, which meets
        // the same certificate check again.
        handler.cancel();
        try {
            if (context instanceof BaseActivity) {
                Toast.makeText(context, "SSL ERROR", Toast.LENGTH_SHORT).show();
                ((BaseActivity) context).showError(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).dismissAll();
                        view.reload();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (context instanceof ActivityMapPickerWeb) {
            ((ActivityMapPickerWeb) context).showLoading();
        }
        if (context instanceof ActivityFullWidthMapWeb) {
            ((ActivityFullWidthMapWeb) context).showLoading();
        }
        if (context instanceof ActivityWebview) {
            ((ActivityWebview) context).showLoading();
        }
    }

    @Override
    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            // The map screens get no error dialog; only other BaseActivity screens offer the
            // retry, and only when the page itself fails, not one of its images or scripts.
            if (request.isForMainFrame() && context instanceof BaseActivity && !(context instanceof ActivityFullWidthMapWeb) && !(context instanceof ActivityMapPickerWeb)) {
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                ((BaseActivity) context).showError(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).dismissAll();
                        view.reload();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (context instanceof ActivityMapPickerWeb) {
            ((ActivityMapPickerWeb) context).dismissLoading();
        }
        if (context instanceof ActivityFullWidthMapWeb) {
            ((ActivityFullWidthMapWeb) context).dismissLoading();
        }
        if (context instanceof ActivityWebview) {
            // The script looks up the header, footer and .footer-sticky-menu elements first, then
            // hides them in that order. If one of them is absent, querySelector yields null and
            // the script stops at that element, leaving it and any later ones shown.
            view.loadUrl("javascript:(function f() { var headerr = document.querySelector('header');var footerr = document.querySelector('footer');var footer_stickymenu = document.querySelector('.footer-sticky-menu');headerr.style.display = 'none'; footerr.style.display = 'none'; footer_stickymenu.style.display = 'none'; } )()");
            ((ActivityWebview) context).dismissAll();
        }
    }
}
