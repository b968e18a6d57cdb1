/*
 * Covers search: the home's fixed search bar and its button, SearchActivity's results and empty
 * view, its error-dialog retry, and the site overrides that hide the bar or set its colour.
 * search() starts SearchActivity the way the bar does, with the "term" extra and "force" set to
 * "true". waitForResults waits until the results adapter holds the given count. It then checks
 * that ll_no_item shows when the count is 0 and is gone otherwise.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTest {

    private static SearchActivity search(String term) {
        Intent intent = new Intent().putExtra("term", term).putExtra("force", "true");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void waitForResults(SearchActivity activity, int count) throws InterruptedException {
        RecyclerView results = activity.findViewById(R.id.recycler_main);
        // The results adapter is null until the first results arrive, hence the null check before
        // its count is read.
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == count);
        assertEquals(count == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.ll_no_item).getVisibility());
    }

    @Test
    public void fixedSearchBarOpensSearchWhichShowsTheMatchingPosts() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        View home = shownFragment(activity).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_fix_search).getVisibility());
        CardView button = home.findViewById(R.id.goForSearch);
        // With default overrides the button is drawn in #E53935; the last test shows an
        // unparseable site colour giving colorPrimary instead.
        assertEquals(Color.parseColor("#E53935"), button.getCardBackgroundColor().getDefaultColor());
        // While the fixed bar shows, the activity's card_search is gone; the fixed_search off test
        // shows the reverse.
        assertEquals(View.GONE, activity.findViewById(R.id.card_search).getVisibility());

        EditText field = home.findViewById(R.id.search_edt);
        field.setText("laptop");
        button.performClick();
        Intent byButton = shadowOf(activity).getNextStartedActivity();
        // The keyboard's search action must start the same kind of Intent as the button; the loop
        // checks both alike.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent byKeyboard = shadowOf(activity).getNextStartedActivity();
        for (Intent intent : new Intent[]{byButton, byKeyboard}) {
            assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("laptop", intent.getStringExtra("term"));
            assertEquals("true", intent.getStringExtra("force"));
        }
        // "Used laptop" and "Gaming laptop".
        waitForResults(Robolectric.buildActivity(SearchActivity.class, byKeyboard).setup().get(), 2);
    }

    @Test
    public void termMatchingNothingShowsTheEmptyViewAndTheFieldSearchesAgain() throws Exception {
        startSite("{}");
        SearchActivity activity = search("submarine");
        waitForResults(activity, 0);

        EditText field = activity.findViewById(R.id.search_edt);
        // Searching again from the activity's own field replaces the empty result; the capitalised
        // term BIKE gets one match.
        field.setText("BIKE");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults(activity, 1);
    }

    @Test
    public void failedSearchShowsTheErrorDialogWhoseRetrySearchesAgain() throws Exception {
        // No site is running yet, so this first search fails and raises the error dialog.
        SearchActivity activity = search("sofa");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The site is started before the retry so that the retried search succeeds.
        startSite("{}");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForResults(activity, 1);
    }

    @Test
    public void fixedSearchOffHidesTheBarAndKeepsTheSearchButton() throws Exception {
        // With fixed_search off, the home hides its fixed bar.
        startSite("{\"fixed_search\": \"off\"}");
        MainActivity activity = startApp();
        assertEquals(View.GONE, shownFragment(activity).getView().findViewById(R.id.ll_fix_search).getVisibility());
        // The activity's card_search then opens SearchActivity itself.
        activity.findViewById(R.id.card_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unparseableSiteColourFallsBackToTheAppsOwn() throws Exception {
        // "reddish" is no colour that Color.parseColor reads, so the button falls back to the
        // app's colorPrimary.
        startSite("{\"primary_color\": \"reddish\"}");
        MainActivity activity = startApp();
        CardView button = shownFragment(activity).getView().findViewById(R.id.goForSearch);
        assertEquals(activity.getColor(R.color.colorPrimary), button.getCardBackgroundColor().getDefaultColor());
    }
}
