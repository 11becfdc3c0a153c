/*
 * Login through MainActivity against the test server. Typed or stored credentials send an AUTH
 * request. On success the credentials are stored in Config with the package list and Register is
 * started; a refusal or a failed request gives the form back.
 */
package com.jalriren.eg.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Helpers.Config;

import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends JobTest {
    /**
     * The Robolectric application, which is the context Config stores credentials under.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typedCredentialsLogInAndAreStored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.user_name, "shop1");
        type(main, R.id.password, "pass1");
        main.findViewById(R.id.register).performClick();

        started(main, Register.class);
        // Once Register starts, the form is restored, so coming back to this screen finds it
        // usable.
        assertEquals(View.VISIBLE, main.findViewById(R.id.register).getVisibility());
        assertTrue(view(main, R.id.user_name).isEnabled());
        assertEquals("shop1", Config.GetUserName(context));
        assertEquals("pass1", Config.GetPassword(context));
        // The AUTH reply carries Packages as a JSON array inside a string, with one ID and name
        // per package; index 1 is the server's second package.
        assertEquals("الباقة الذهبية", new JSONArray(Config.Packages).getJSONObject(1).getString("name"));
    }

    @Test
    public void storedCredentialsLogInAgainAtLaunch() throws Exception {
        Config.SetUserAndPassword(context, "shop1", "pass1");
        // Only create() runs, so the first check sees the state onCreate leaves while the
        // stored-credential request is in flight: the form is hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        started(main, Register.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void refusedCredentialsAreClearedAndTheFormComesBack() throws Exception {
        // The stored password no longer matches, so the server answers with its wrong-credentials
        // error. The app then clears the password field and the stored user name.
        Config.SetUserAndPassword(context, "shop1", "old password");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> main.findViewById(R.id.login).getVisibility() == View.VISIBLE);
        assertEquals("من فضلك تاكد من بيانات الدخول", ShadowToast.getTextOfLatestToast());
        assertEquals("", view(main, R.id.password).getText().toString());
        assertTrue(view(main, R.id.password).isEnabled());
        assertEquals("", Config.GetUserName(context));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsGetAnErrorAndSendNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.register).performClick();
        // Caught on the screen: the empty user name is reported first, and with it filled the next
        // click reports the password.
        assertEquals("من فضلك أدخل اسم المستخدم", view(main, R.id.user_name).getError().toString());

        type(main, R.id.user_name, "shop1");
        main.findViewById(R.id.register).performClick();
        assertEquals("من فضلك ادخل كلمة المرور", view(main, R.id.password).getError().toString());
        assertEquals(View.GONE, main.findViewById(R.id.RegProgress).getVisibility());
    }

    @Test
    public void failedRequestGivesTheFormBack() throws Exception {
        rewards.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.user_name, "shop1");
        type(main, R.id.password, "pass1");
        main.findViewById(R.id.register).performClick();
        // The register button hides as soon as the request goes out.
        assertEquals(View.GONE, main.findViewById(R.id.register).getVisibility());

        waitFor(() -> main.findViewById(R.id.register).getVisibility() == View.VISIBLE);
        assertTrue(view(main, R.id.user_name).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.RegProgress).getVisibility());
    }
}
