/*
 * Drives the home feed of MainActivity under Robolectric against the site at localhost:8765. Each
 * test calls startSite with a JSON of overrides and starts the app. It then reads RecyclerView
 * rows, fires clicks or a refresh, and checks the Intents started and the item counts. The helpers
 * below find the list, a row, its title and the next started activity. Rows only exist once laid
 * out, so tests wait for a row's view holder before reading it. Results from the site arrive
 * asynchronously, so checks on them go through waitUntil first.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.ActivityWebview;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.fragment.HomeFragment;
import com.sytelor.app.charsoogh.utils.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class HomeFragmentTest extends AppTest {

    /**
     * Looks the list up again on each call from whichever fragment is shown now, so after a
     * navigation it finds the new fragment's list rather than an old one.
     */
    private static RecyclerView list(MainActivity activity) {
        return shownFragment(activity).getView().findViewById(R.id.recycler_main);
    }

    /**
     * Throws a NullPointerException when the position has no view holder yet, that is, when the
     * row is not laid out; callers wait for the holder first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Pops the next queued started Intent from the activity's shadow, so each call consumes one; a
     * second call after a single click gives null.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Pulls to refresh: Robolectric has no pull gesture for SwipeRefreshLayout. */
    private static void refresh(HomeFragment home) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh on
        // it directly, running the fragment's refresh handler; if the library renamed that field,
        // getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void firstPageComesFromTheIndexWithTheSliderAndTapsOpenLinks() throws Exception {
        // Empty overrides: the site serves its default index, which the home shows as a slider row
        // plus ten posts.
        startSite("{}");
        MainActivity activity = startApp();
        RecyclerView list = list(activity);
        // Position 0 is the slider row, so position 1 is the first post and the first row worth
        // waiting for.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Bicycle for sale", title(list, 1));

        // Three slides, the one whose image is "false" skipped.
        ViewGroup slides = row(list, 0).findViewById(R.id.slider);
        // Clicking child 1 opens ActivityWebview with the slide's link, made absolute against the
        // site root, in the "url" extra.
        assertEquals(2, slides.getChildCount());
        slides.getChildAt(1).performClick();
        Intent slide = started(activity);
        assertEquals(ActivityWebview.class.getName(), slide.getComponent().getClassName());
        assertEquals("http://localhost:8765/post/3/", slide.getStringExtra("url"));

        // The first post sits at position 1 behind the slider, and its relative link post/1/
        // arrives as an absolute URL.
        row(list, 1).performClick();
        assertEquals("http://localhost:8765/post/1/", started(activity).getStringExtra("url"));
    }

    @Test
    public void emptyOrUnreadableFeedShowsTheNoItemViewAndARefreshBringsThePostsAndPagingBack() throws Exception {
        // An empty posts array makes the home show ll_no_item and hide the list.
        startSite("{\"posts\": []}");
        MainActivity activity = startApp();
        HomeFragment empty = (HomeFragment) shownFragment(activity);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.ll_no_item).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());

        // The site is restarted with default overrides before the refresh, so the refresh fetches
        // a full index.
        startSite("{}");
        refresh(empty);
        // 11 = the slider row + ten posts; the list must also turn visible again.
        waitUntil(() -> list(activity).getVisibility() == View.VISIBLE && empty.adapter.getItemCount() == 11);
        assertEquals(View.GONE, empty.getView().findViewById(R.id.ll_no_item).getVisibility());
        // The list's adapter counts one more than the fragment's: Paginate's loading row after the
        // posts, so paging is open again after a refresh that brought a full page.
        assertEquals(empty.adapter.getItemCount() + 1, list(activity).getAdapter().getItemCount());
        // The refresh also stores the fetched index in Session, read back here as raw text.
        waitUntil(() -> new Session(activity).getIndex().contains("Bicycle for sale"));

        // An index that is no JSON, such as a site's error page, reads as an empty feed.
        new Session(activity).setIndex("<html>Server error</html>");
        // Tapping home builds a new HomeFragment. The wait needs both a different fragment and its
        // view. Its visible no-item view shows it read the stored, unparseable index.
        activity.findViewById(R.id.home_ll).performClick();
        waitUntil(() -> shownFragment(activity) != empty && shownFragment(activity).getView() != null);
        HomeFragment unreadable = (HomeFragment) shownFragment(activity);
        assertEquals(View.VISIBLE, unreadable.getView().findViewById(R.id.ll_no_item).getVisibility());
        refresh(unreadable);
        // This wait is for 10 items, against the 11 after the first refresh in this test.
        waitUntil(() -> list(activity).getVisibility() == View.VISIBLE && unreadable.adapter.getItemCount() == 10);
    }

    @Test
    public void topMenuShowsItsEntriesAndOpensTheirTargets() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        RecyclerView menu = shownFragment(activity).getView().findViewById(R.id.top_home_recycler);
        // The wait is on laid-out child views rather than an adapter count, because the loop below
        // reads the TextViews themselves.
        waitUntil(() -> menu.getChildCount() == 3);
        // The full map takes the app's own title, the blog archive the blog's name.
        String[] titles = {"Full map", "Our blog", "Rules"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) menu.getChildAt(i)).getText().toString());
        }

        // Each click queues one started Intent, read right after it, so started() pops the Intent
        // that click produced.
        menu.getChildAt(0).performClick();
        assertEquals(ActivityFullWidthMapWeb.class.getName(), started(activity).getComponent().getClassName());
        menu.getChildAt(1).performClick();
        assertEquals("http://localhost:8765/blog/", started(activity).getStringExtra("url"));
        menu.getChildAt(2).performClick();
        assertEquals("http://localhost:8765/rules/", started(activity).getStringExtra("url"));
    }

    @Test
    public void refreshReplacesTheListEndsPagingOnAShortPageAndReloadsTheIndex() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        RecyclerView list = list(activity);
        // Paging is open: Paginate shows its loading row after the posts.
        assertEquals(home.adapter.getItemCount() + 1, list.getAdapter().getItemCount());

        // A site whose index holds one post, which is shorter than the ten of a full page.
        startSite("{\"posts\": [{\"id\": \"1\", \"title\": \"Fresh post\", \"image\": \"\", \"link\": \"post/1/\"}]}");
        refresh(home);

        // 2 = the slider row + the one fresh post: the old ten are replaced, not kept.
        waitUntil(() -> home.adapter.getItemCount() == 2);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null && title(list, 1).equals("Fresh post"));
        // Equal counts mean there is no loading row, so the short page ended paging.
        assertEquals(home.adapter.getItemCount(), list.getAdapter().getItemCount());
        // The refresh also overwrites the index kept in Session with the new one.
        waitUntil(() -> new Session(activity).getIndex().contains("Fresh post"));
    }

    @Test
    public void loadMoreAppendsTheNextPagesUntilAShortOne() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        RecyclerView list = list(activity);

        // Scrolling to the last item brings the loading row into view, so the next page is asked
        // for; a full page of ten takes 11 to 21.
        list.scrollToPosition(home.adapter.getItemCount() - 1);
        waitUntil(() -> home.adapter.getItemCount() == 21);
        list.scrollToPosition(home.adapter.getItemCount() - 1);
        // The next page adds five, 21 + 5 = 26. Being shorter than ten, it ends paging.
        waitUntil(() -> home.adapter.getItemCount() == 26);
        list.scrollToPosition(25);
        waitUntil(() -> list.findViewHolderForAdapterPosition(25) != null);
        assertEquals("Car tyres", title(list, 25));
        // After the short page the list's adapter has no loading row, so its count equals the 26
        // of home.adapter.
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        RecyclerView list = list(activity);
        // With the site stopped, the load-more request triggered by the scroll below fails.
        stopSite();
        list.scrollToPosition(home.adapter.getItemCount() - 1);
        // The failure is logged under the tag "aaaa"; waiting for that entry proves the request
        // failed before the site is started again.
        waitUntil(() -> !ShadowLog.getLogsForTag("aaaa").isEmpty());

        startSite("{}");
        // A one-pixel scroll up and back each round makes the paginator check the list end again.
        // The loop stops once the retried page has been appended: 11 + 10 = 21.
        waitUntil(() -> {
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
            return home.adapter.getItemCount() == 21;
        });
        list.scrollToPosition(11);
        waitUntil(() -> list.findViewHolderForAdapterPosition(11) != null);
        // Position 11 is the first post after the first page. Finding Bookshelf there shows the
        // retry loaded the page that had failed.
        assertEquals("Bookshelf", title(list, 11));
    }
}
