/*
 * Drives the login, registration, gym choice and web screens against the stub server, filling
 * EditTexts and clicking buttons as a user would. logIn and register wait only when the activity
 * created a request, until it finishes on success or an alert appears on failure.
 * ShadowAlertDialog keeps its latest dialog between calls, so tests reset it before reading a new
 * message.
 */
package com.priroria.framework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.priroria.framework.Core;
import com.priroria.framework.R;
import com.priroria.framework.TestServer;
import com.priroria.framework.helpers.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.GymApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    GymApiServer server;
    Application app;
    Settings settings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        settings = new Settings(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a loading spinner would otherwise pass for a
        // result message; null means no message yet.
        return alert == null || alert instanceof ProgressDialog ? null : shadowOf(alert).getMessage().toString();
    }

    /**
     * Success means GymsActivity is started and this screen finishes.
     */
    private void assertOpensGyms(Activity activity) {
        assertEquals(GymsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private LoginActivity logIn(String mail, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login, mail);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        // A null loginRequest means local validation rejected the input and nothing was sent, so
        // there is nothing to wait for.
        if (login.loginRequest != null) {
            TestServer.waitFor(() -> login.isFinishing() || alertMessage() != null);
        }
        return login;
    }

    @Test
    public void loggingInStoresTheSessionAndOpensTheGymChoice() throws Exception {
        LoginActivity login = logIn(GymApiServer.MEMBER_EMAIL, GymApiServer.MEMBER_PASSWORD);

        // The stored token must be one the server currently accepts, and the seeded member's id is
        // 1.
        assertTrue(server.isTokenValid(settings.getValue(Core.SETTINGS_LOGIN_TOKEN)));
        assertEquals(GymApiServer.MEMBER_EMAIL, settings.getValue(Core.SETTINGS_LOGIN_MAIL));
        assertEquals(1, settings.getInt(Core.SETTINGS_USER_ID));
        assertOpensGyms(login);
    }

    @Test
    public void refusedOrEmptyLoginAlertsAndStoresNothing() throws Exception {
        ShadowAlertDialog.reset();
        logIn(GymApiServer.MEMBER_EMAIL, "wrong-password");
        assertEquals(app.getString(R.string.login_fail_text), alertMessage());
        // A refused login leaves the token empty.
        assertEquals("", settings.getValue(Core.SETTINGS_LOGIN_TOKEN));

        // An empty password is rejected before sending, with its own message.
        LoginActivity empty = logIn(GymApiServer.MEMBER_EMAIL, "");
        assertEquals(app.getString(R.string.login_fail_text_2), alertMessage());
        assertNull(empty.loginRequest);

        empty.findViewById(R.id.register_button).performClick();
        // The register button opens RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    private RegisterActivity register(String mail, String password1, String password2) throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.first_name, "Adam");
        type(register, R.id.last_name, "Kral");
        type(register, R.id.email, mail);
        type(register, R.id.password1, password1);
        type(register, R.id.password2, password2);
        // Reset right before the click, so an alert from a previous call is never read as this
        // call's result.
        ShadowAlertDialog.reset();
        register.findViewById(R.id.register_button).performClick();
        if (register.registrationRequest != null) {
            TestServer.waitFor(() -> register.isFinishing() || alertMessage() != null);
        }
        return register;
    }

    @Test
    public void registeringLogsInOnceAndRefusesTheSameEmailOrBadPasswords() throws Exception {
        // Registering logs the new member straight in: mail and a valid token are stored and the
        // gym choice opens.
        RegisterActivity first = register("adam@gym.test", "secret9", "secret9");
        assertEquals("adam@gym.test", settings.getValue(Core.SETTINGS_LOGIN_MAIL));
        assertTrue(server.isTokenValid(settings.getValue(Core.SETTINGS_LOGIN_TOKEN)));
        assertOpensGyms(first);

        register("adam@gym.test", "secret9", "secret9");
        // The same email a second time is refused by the server with email_exists.
        assertEquals(app.getString(R.string.email_exists), alertMessage());

        // These are caught locally with no request: mismatched passwords, a 5-character password
        // below the 6 minimum, and one empty field.
        assertNull(register("eve@gym.test", "secret9", "secret8").registrationRequest);
        assertEquals(app.getString(R.string.error_different_passwords), alertMessage());
        assertNull(register("eve@gym.test", "short", "short").registrationRequest);
        assertEquals(app.getString(R.string.error_length6), alertMessage());
        assertNull(register("eve@gym.test", "", "secret9").registrationRequest);
        assertEquals(app.getString(R.string.error_set_both_passwords), alertMessage());
    }

    @Test
    public void choosingAGymStoresItAndItsColours() throws Exception {
        // The gym list needs a logged-in token; the stub serves two gyms.
        Core.logInWithToken(app, server.newToken(GymApiServer.MEMBER_EMAIL), GymApiServer.MEMBER_EMAIL, 1);
        GymsActivity gyms = Robolectric.buildActivity(GymsActivity.class).setup().get();
        final ListView list = (ListView) gyms.findViewById(R.id.gyms);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Clicking the second row stores that gym as "2" with its name and both colours, then
        // closes the screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("2", settings.getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        assertEquals("South Gym", settings.getValue(Core.SETTINGS_SELECTED_GYM_NAME));
        assertEquals("#43A047", settings.getValue(Core.NORMAL_COLOR));
        assertEquals("#1B5E20", settings.getValue(Core.SELECTED_COLOR));
        assertTrue(gyms.isFinishing());
        // Only setup not throwing is checked: the strength and training detail screens build with
        // the chosen gym's settings.
        Robolectric.buildActivity(StrengthActivity.class).setup();
        Robolectric.buildActivity(TrainingDetailActivity.class,
                new Intent().putExtra("id", 1).putExtra("startsAt", "2030-01-01 07:00:00")).setup();
    }

    @Test
    public void webScreenLoadsTheGivenUrl() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "http://127.0.0.1/terms");
        // The URL comes from the url extra and goes straight to the WebView.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("http://127.0.0.1/terms", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
