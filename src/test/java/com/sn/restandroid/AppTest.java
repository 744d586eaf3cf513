package com.sn.restandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.restandroid.activity.RestAndroidMainActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: starts screens as the app does, runs the main looper, and destroys what
 * it started afterwards (so the fragments leave EventBus) along with the test's local servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The main screen startMain() started last.
     */
    protected RestAndroidMainActivity activity;

    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    protected RestAndroidMainActivity startMain() {
        activity = start(RestAndroidMainActivity.class, null);
        return activity;
    }

    /**
     * Builds the main screen again from its saved state, as turning the device does.
     */
    protected RestAndroidMainActivity rotate() {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                activity = (RestAndroidMainActivity) controller.recreate().get();
            }
        }
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Starts the activity the last one asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from other threads).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void clickDrawer(RestAndroidMainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listViewDashboard);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    protected static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A local HTTP server on 127.0.0.1, stopped after the test.
     */
    protected HttpServer serve(String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        servers.add(server);
        return server;
    }
}
