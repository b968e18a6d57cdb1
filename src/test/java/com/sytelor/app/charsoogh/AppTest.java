package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.sytelor.app.charsoogh.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Runs the app against the site stand-in on the app's own address. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private SiteServer site;

    /** Starts the site with the stand-in's data, its fields replaced by those given. */
    protected void startSite(String changes) throws Exception {
        // Stopping first lets a single test restart the site with different data.
        stopSite();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/jvm/site/data.json").toPath()), StandardCharsets.UTF_8));
        JSONObject replaced = new JSONObject(changes);
        for (Iterator<String> keys = replaced.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Top-level keys are replaced whole, not merged. For example, {"feed": []} empties the
            // entire feed.
            data.put(key, replaced.get(key));
        }
        // The result goes to a separate file so the data under stubs stays unchanged between
        // tests.
        File file = new File("target/test-site/data.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The port has to match the one in the app's host_address.
        site = SiteServer.start(8765, file);
    }

    @After
    public void stopSite() {
        if (site != null) {
            site.stop();
            site = null;
        }
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait lasts 10 seconds in all, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Volley's callbacks are posted to the main looper. Without idling it here, they would
            // stay queued and never run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app and waits for the start's index to show the home feed. */
    protected static MainActivity startApp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null view means the fragment has been created, not merely added.
        waitUntil(() -> shownFragment(activity) != null && shownFragment(activity).getView() != null);
        return activity;
    }

    protected static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
