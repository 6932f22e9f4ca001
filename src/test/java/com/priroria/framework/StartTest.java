/*
 * Boots the app through the manifest's launcher activity and checks where it lands: logged out it
 * forwards to LoginActivity, logged in it fills the trainings list, and offline it shows the
 * no-internet overlay.
 */
package com.priroria.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.priroria.framework.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GymApiServer;

/**
 * Starts the app as Android does: the manifest's launcher activity in the manifest's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    GymApiServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // The launcher class comes from the package manager's launch intent, so the test follows
        // whatever the manifest declares and passes that intent on.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(main, launcher).setup().get();
    }

    @Test
    public void startsLoggedOutOnLoginThenLoggedInOnTheTrainings() throws Exception {
        // The manifest's Application class must be FrameworkApplication.
        assertTrue(app instanceof FrameworkApplication);

        Activity activity = launch();
        // With a network the overlay stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestServer.logInMember(server);
        // A second launch after logging in waits until the list holds more than one row.
        final ListView list = (ListView) launch().findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @Test
    public void offlineShowsTheNoInternetOverlay() throws Exception {
        // Clearing the active network info makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(View.VISIBLE, launch().findViewById(R.id.no_internet).getVisibility());
    }
}
