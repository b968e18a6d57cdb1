/*
 * Checks the favourites tab end to end against the local test site. Saved ids are written to
 * Session before the app starts, startSite("{}") serves the data file unchanged, and each test
 * opens the tab by clicking it and waits for the fragment's view. The cases cover listing saved
 * posts by title, an answer with no posts, no request when nothing is saved, the error panel with
 * its retry, and the bookmark toggle.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.fragment.FavoriteFragment;
import com.sytelor.app.charsoogh.utils.Session;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavoriteTest extends AppTest {

    private static View openFavorites(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.favorite_ll).performClick();
        waitUntil(() -> shownFragment(activity) instanceof FavoriteFragment && shownFragment(activity).getView() != null);
        return shownFragment(activity).getView();
    }

    private static void save(String ids) throws Exception {
        // The application context opens the same session preferences that the activity's Session
        // reads.
        new Session(RuntimeEnvironment.getApplication()).setFavorite(new JSONArray(ids));
    }

    private static void waitForTitles(View favorites, String... titles) throws InterruptedException {
        RecyclerView list = favorites.findViewById(R.id.recycler_main);
        // Waiting for the last position's holder makes sure every row is laid out before the
        // titles are read in order.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == titles.length
                && list.findViewHolderForAdapterPosition(titles.length - 1) != null);
        for (int i = 0; i < titles.length; i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void savedIdsGoToTheSiteAndItsPostsAreListed() throws Exception {
        save("[\"3\", \"6\"]");
        startSite("{}");
        waitForTitles(openFavorites(startApp()), "Used laptop", "Sofa set");
    }

    @Test
    public void emptyAnswerShowsTheEmptyView() throws Exception {
        // Id 999 has no post in the data, so the site's answer lists none.
        save("[\"999\"]");
        startSite("{}");
        View favorites = openFavorites(startApp());
        waitUntil(() -> favorites.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, favorites.findViewById(R.id.recycler_main).getVisibility());
    }

    @Test
    public void noSavedIdsShowsTheEmptyViewWithoutAsking() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        // With the site gone, a request would end in the error panel.
        stopSite();
        View favorites = openFavorites(activity);
        // The pause gives a request, if one were sent, time to fail against the stopped site
        // before the panels are checked.
        Thread.sleep(300);
        waitUntil(() -> favorites.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, favorites.findViewById(R.id.error_ll).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.loading_ll).getVisibility());
    }

    @Test
    public void failingSiteShowsTheErrorPanelWhoseRetryFetchesAgain() throws Exception {
        save("[\"3\"]");
        startSite("{}");
        MainActivity activity = startApp();
        // The site stops after the start, so the index has loaded but the favourites request
        // fails.
        stopSite();
        View favorites = openFavorites(activity);
        waitUntil(() -> favorites.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);

        // The site restarts on the same address, so the retry's request reaches it.
        startSite("{}");
        favorites.findViewById(R.id.retry).performClick();
        waitForTitles(favorites, "Used laptop");
        assertEquals(View.GONE, favorites.findViewById(R.id.error_ll).getVisibility());
    }

    @Test
    public void bookmarkControlSavesAndRemovesThePost() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        RecyclerView home = shownFragment(activity).getView().findViewById(R.id.recycler_main);
        // Position 0 is the slider row when the data has slides, so position 1 is the first post,
        // whose id is 1.
        waitUntil(() -> home.findViewHolderForAdapterPosition(1) != null);
        home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bookmark_iv).performClick();
        assertEquals("[\"1\"]", new Session(activity).getFavorite().toString());

        View favorites = openFavorites(activity);
        waitForTitles(favorites, "Bicycle for sale");
        RecyclerView list = favorites.findViewById(R.id.recycler_main);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmark_iv).performClick();
        assertEquals("[]", new Session(activity).getFavorite().toString());
    }
}
