/*
 * Checks how MainActivity starts. With the site up, the home fragment shows the fetched index.
 * With the site down, an error dialog appears instead of a fragment, and its positive button
 * fetches again once the site is back.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startFetchesTheIndexAndShowsTheHomeFeed() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        // The slider row, then the index's ten posts.
        assertEquals(11, home.adapter.getItemCount());
    }

    @Test
    public void failedStartShowsTheErrorDialogWhoseRetryFetchesAgain() throws Exception {
        // No startSite call here, so the fetch on start fails; the activity is built directly
        // instead of through startApp.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the error dialog shows, no fragment has been put on screen.
        assertEquals(null, shownFragment(activity));

        startSite("{}");
        // The site is up again before the retry, so the retried fetch shows the home with the same
        // 11 items as a normal start.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shownFragment(activity) instanceof HomeFragment);
        assertEquals(11, ((HomeFragment) shownFragment(activity)).adapter.getItemCount());
    }
}
