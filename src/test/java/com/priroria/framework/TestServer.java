package com.priroria.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.priroria.framework.helpers.settings.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.GymApiServer;

/**
 * Starts the stub API server and points ConnectionSettings at it, as the app's configuration would.
 */
public class TestServer {
    public static final String KEY = "test-key";
    public static final String PRIVATE_KEY = "test-private-key";

    public static GymApiServer start() throws Exception {
        GymApiServer server = new GymApiServer(KEY, PRIVATE_KEY);
        server.start();
        ConnectionSettings.API_URL_V1 = server.getUrlV1();
        ConnectionSettings.API_URL_V2 = server.getUrlV2();
        ConnectionSettings.X_KEY_HEADER = GymApiServer.KEY_HEADER;
        ConnectionSettings.X_KEY_HEADER_VALUE = KEY;
        ConnectionSettings.X_SIGNATURE_HEADER = GymApiServer.SIGNATURE_HEADER;
        ConnectionSettings.PRIVATE_KEY = PRIVATE_KEY;
        ConnectionSettings.X_GYM = "X-Gym";
        ConnectionSettings.X_CLIENT = "X-Client";
        return server;
    }

    /** Logs the seeded member in with gym 1 chosen, as the login and gym screens leave it. */
    public static void logInMember(GymApiServer server) {
        Context app = RuntimeEnvironment.getApplication();
        Core.logInWithToken(app, server.newToken(GymApiServer.MEMBER_EMAIL), GymApiServer.MEMBER_EMAIL, 1);
        Settings settings = new Settings(app);
        settings.setValue(Core.SETTINGS_SELECTED_GYM_INDEX, "1");
        settings.setValue(Core.NORMAL_COLOR, "#1E88E5");
        settings.setValue(Core.SELECTED_COLOR, "#0D47A1");
    }

    /** Runs the main looper until the condition holds (answers arrive from background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
