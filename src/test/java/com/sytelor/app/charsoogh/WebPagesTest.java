/*
 * Tests the app's WebView screens by calling their WebViewClient callbacks by hand, since
 * Robolectric's WebView renders nothing. Each screen is opened with the "url" extra set to POST.
 * The shadow WebView records loaded URLs, reloads and goBack calls, and dialogs and toasts are
 * read through their shadows. ActivityWebview gets a loading dialog, link routing and error
 * dialogs. The two map screens load the map page with a progress bar and no error dialog, and ask
 * for the fine location permission only while it is missing. The last test sends a broadcast to a
 * receiver registered through PlatformApi.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.ActivityMapPickerWeb;
import com.sytelor.app.charsoogh.activity.ActivityVerifySms;
import com.sytelor.app.charsoogh.activity.ActivityWebview;
import com.sytelor.app.charsoogh.util.PlatformApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WebPagesTest extends AppTest {
    /**
     * The page each screen is opened with; the map screens load the site's /map/ page instead.
     */
    private static final String POST = "http://localhost:8765/post/1/";

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs the activity through create, start and resume, so the screen's first loadUrl
        // has happened when it returns.
        return Robolectric.buildActivity(type, new Intent().putExtra("url", POST)).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    /** A failed load as the WebView reports it, of the page itself or of a part of it. */
    private static void failLoad(Activity activity, boolean mainFrame) {
        // The dynamic proxy implements WebResourceRequest: getUrl gives POST, and isForMainFrame
        // gives mainFrame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(POST) : method.getName().equals("isForMainFrame") && mainFrame);
        // The error reports ERROR_CONNECT with the text "refused", as the client would see a
        // refused connection.
        client(activity).onReceivedError(web(activity), request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        });
    }

    private static void retry() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the retry click runs before the caller
        // checks reload counts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageStartShowsLoadingAndItsFinishRunsTheScriptAndDismisses() {
        ActivityWebview activity = open(ActivityWebview.class);
        WebView web = web(activity);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(POST, shadowOf(web).getLastLoadedUrl());

        // onPageStarted shows a loading dialog, picked up as the latest dialog.
        client(activity).onPageStarted(web, POST, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client(activity).onPageFinished(web, POST);
        // onPageFinished loads a javascript: URL into the page and dismisses the loading dialog.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void siteLinksLoadCartLinksAreRefusedAndOffSiteLinksOpenOutside() {
        ActivityWebview activity = open(ActivityWebview.class);
        WebView web = web(activity);
        // A link on the same site returns false, so the WebView loads it itself, and the loading
        // dialog shows for it.
        assertFalse(client(activity).shouldOverrideUrlLoading(web, "http://localhost:8765/post/2/"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With history present, a cart link is refused by going back one step, and the activity
        // stays open.
        shadowOf(web).setCanGoBack(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(web, "http://localhost:8765/cart/"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // An off-site link is handed to an ACTION_VIEW Intent with the same URL, and the activity
        // finishes.
        assertTrue(client(activity).shouldOverrideUrlLoading(web, "https://example.org/page"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/page", outside.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadAndTlsErrorsShowAToastAndTheErrorDialogWhoseRetryReloads() {
        ActivityWebview activity = open(ActivityWebview.class);
        WebView web = web(activity);
        // A failed image or script leaves the page as it is.
        failLoad(activity, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());

        // A main-frame failure shows the "Connection error" toast and the error dialog.
        failLoad(activity, true);
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        retry();
        // One reload for the one retry.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        boolean[] cancelled = {false};
        // The handler records cancel. The client must cancel the TLS error rather than proceed,
        // then show the "SSL ERROR" toast and the same error dialog.
        client(activity).onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, POST));
        assertTrue(cancelled[0]);
        assertEquals("SSL ERROR", ShadowToast.getTextOfLatestToast());
        retry();
        // The count is now 2, because the retry earlier in this test already reloaded once.
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void mapPagesShowTheSitesMapWithTheirOwnLoadingAndNoErrorDialog() {
        // Both map screens are held to the same checks, one after the other.
        for (Class<? extends Activity> type : List.of(ActivityFullWidthMapWeb.class, ActivityMapPickerWeb.class)) {
            Activity activity = open(type);
            WebView web = web(activity);
            View progress = activity.findViewById(R.id.progressBar);
            // The map URL is loaded whatever the "url" extra says.
            assertEquals("http://localhost:8765/map/", shadowOf(web).getLastLoadedUrl());
            client(activity).onPageFinished(web, POST);
            assertEquals(View.GONE, progress.getVisibility());
            // A map link loads in place and shows the progress bar again until the next
            // onPageFinished.
            assertFalse(client(activity).shouldOverrideUrlLoading(web, "http://localhost:8765/map/?page=2"));
            assertEquals(View.VISIBLE, progress.getVisibility());

            // A failed main-frame load leaves neither a dialog nor a toast on the map screens.
            failLoad(activity, true);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void mapPagesAskForTheLocationPermissionOnlyWhenLacking() {
        for (Class<? extends Activity> type : List.of(ActivityFullWidthMapWeb.class, ActivityMapPickerWeb.class)) {
            // Opening a map screen while the permission is missing requests it, with
            // ACCESS_FINE_LOCATION as the first entry.
            String[] asked = shadowOf(open(type)).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (Class<? extends Activity> type : List.of(ActivityFullWidthMapWeb.class, ActivityMapPickerWeb.class)) {
            // Each new activity has a fresh shadow, so null means this screen asked for nothing
            // once the permission was granted.
            assertNull(shadowOf(open(type)).getLastRequestedPermission());
        }
    }

    @Test
    public void receiverRegisteredOnVerifySmsThroughTheHelperGetsItsBroadcast() {
        ActivityVerifySms activity = Robolectric.buildActivity(ActivityVerifySms.class).setup().get();
        List<String> received = new ArrayList<>();
        // Registers with RECEIVER_NOT_EXPORTED. The broadcast below is aimed at the app's own
        // package, which lets it reach the non-exported receiver.
        PlatformApi.registerReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("sms.RETRIEVED"), null, null, Context.RECEIVER_NOT_EXPORTED);
        activity.sendBroadcast(new Intent("sms.RETRIEVED").setPackage(activity.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is idled before the received list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sms.RETRIEVED"), received);
    }
}
