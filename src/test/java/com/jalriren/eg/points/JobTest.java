package com.jalriren.eg.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Helpers.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewards.RewardsServer;

/** Runs each test against a fresh stand-in rewards service, with Config.URL pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    RewardsServer rewards;

    @Before
    public void startRewardsService() throws Exception {
        rewards = new RewardsServer(0);
        Config.URL = rewards.url();
        Config.Packages = "";
    }

    @After
    public void stopRewardsService() {
        rewards.stop();
    }

    /** Logs in with stored credentials the way the app does at launch. */
    static void logIn() throws InterruptedException {
        Config.SetUserAndPassword(RuntimeEnvironment.getApplication(), "shop1", "pass1");
        started(Robolectric.buildActivity(MainActivity.class).setup().get(), Register.class);
    }

    /** Idles the main looper, where Volley delivers its replies, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply in time", done.getAsBoolean());
    }

    /** Waits for the activity to start the given screen, and returns the intent it started. */
    static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        view(activity, id).setText(text);
    }
}
