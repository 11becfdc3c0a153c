/*
 * Robolectric checks of the launcher and home screens: with nothing stored the login form shows,
 * and each home button starts its own screen.
 */
package com.jalriren.eg.points;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts at its launcher, and the home screen opens the three operations. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherShowsTheLoginFormWithoutStoredCredentials() {
        // No credentials are stored in this test, so setup() leaves the form showing instead of
        // the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.register).getVisibility());
    }

    @Test
    public void homeScreenOpensSalesExchangeAndCancle() {
        Register home = Robolectric.buildActivity(Register.class).setup().get();
        int[] entries = {R.id.sales, R.id.exchange, R.id.cancle};
        Class<?>[] screens = {Sales.class, Exchange.class, Cancle.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
