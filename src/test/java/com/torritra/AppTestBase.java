package com.torritra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.stubs.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in event server for each test, stores the session its sample user's sign-in
 * would have stored, and waits for the app's calls to come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected EventServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = EventServer.start(Paths.get("stubs/event-data.json"));
        context = RuntimeEnvironment.getApplication();
        signIn(context, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * What the sign-in stores for Alice, the server's sample user, and the API base URL setting.
     */
    public static void signIn(Context context, String baseUrl) {
        context.getSharedPreferences(GeneralHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Utility.API_BASE_URL, baseUrl)
                .putString(Utility.EVENT_COLOR, "#1E88E5")
                .putString(Utility.EVENT_ID, "evt-100")
                .putString(Utility.ORGANIZER_ID, "org-7")
                .putString(Utility.ACCESS_TOKEN, "alice-token")
                .putString(Utility.LOGGED_IN_USER_FIRSTNAME, "Alice")
                .putString(Utility.LOGGED_IN_USER_PROFILE_THUMB, "")
                .putString(Utility.LOGGED_IN_USER_MONGO_ID, "u-alice")
                .putBoolean(Utility.IS_USER_LOGGED_IN, true)
                .commit();
    }

    protected MainActivityWithSidePanel launch() {
        return Robolectric.buildActivity(MainActivityWithSidePanel.class).setup().get();
    }

    protected Fragment shownFragment(MainActivityWithSidePanel activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    /**
     * Runs the main looper until the condition holds (the app's calls answer on other threads).
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets calls that are not awaited finish, and runs what they post.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The ranges the adapter reports as inserted from now on, each as its start and count.
     */
    protected static List<Integer> insertions(RecyclerView.Adapter<?> adapter) {
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
                inserted.add(count);
            }
        });
        return inserted;
    }

    /**
     * The TextViews' texts below view, in order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
