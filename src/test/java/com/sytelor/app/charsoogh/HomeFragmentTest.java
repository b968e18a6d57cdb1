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

import java.lang.reflect.Field;

public class HomeFragmentTest extends AppTest {

    private static RecyclerView list(MainActivity activity) {
        return shownFragment(activity).getView().findViewById(R.id.recycler_main);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstPageComesFromTheIndexWithTheSliderAndTapsOpenLinks() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        RecyclerView list = list(activity);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Bicycle for sale", title(list, 1));

        // Three slides, the one whose image is "false" skipped.
        ViewGroup slides = row(list, 0).findViewById(R.id.slider);
        assertEquals(2, slides.getChildCount());
        slides.getChildAt(1).performClick();
        Intent slide = started(activity);
        assertEquals(ActivityWebview.class.getName(), slide.getComponent().getClassName());
        assertEquals("http://localhost:8765/post/3/", slide.getStringExtra("url"));

        row(list, 1).performClick();
        assertEquals("http://localhost:8765/post/1/", started(activity).getStringExtra("url"));
    }

    @Test
    public void emptyFeedShowsTheNoItemView() throws Exception {
        startSite("{\"posts\": []}");
        MainActivity activity = startApp();
        assertEquals(View.VISIBLE, shownFragment(activity).getView().findViewById(R.id.ll_no_item).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void topMenuShowsItsEntriesAndOpensTheirTargets() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        RecyclerView menu = shownFragment(activity).getView().findViewById(R.id.top_home_recycler);
        waitUntil(() -> menu.getChildCount() == 3);
        // The full map takes the app's own title, the blog archive the blog's name.
        String[] titles = {"Full map", "Our blog", "Rules"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) menu.getChildAt(i)).getText().toString());
        }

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

        startSite("{\"posts\": [{\"id\": \"1\", \"title\": \"Fresh post\", \"image\": \"\", \"link\": \"post/1/\"}]}");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();

        waitUntil(() -> home.adapter.getItemCount() == 2);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null && title(list, 1).equals("Fresh post"));
        assertEquals(home.adapter.getItemCount(), list.getAdapter().getItemCount());
        waitUntil(() -> new Session(activity).getIndex().contains("Fresh post"));
    }

    @Test
    public void loadMoreAppendsTheNextPagesUntilAShortOne() throws Exception {
        startSite("{}");
        MainActivity activity = startApp();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        RecyclerView list = list(activity);

        list.scrollToPosition(home.adapter.getItemCount() - 1);
        waitUntil(() -> home.adapter.getItemCount() == 21);
        list.scrollToPosition(home.adapter.getItemCount() - 1);
        waitUntil(() -> home.adapter.getItemCount() == 26);
        list.scrollToPosition(25);
        waitUntil(() -> list.findViewHolderForAdapterPosition(25) != null);
        assertEquals("Car tyres", title(list, 25));
        assertEquals(26, list.getAdapter().getItemCount());
    }
}
