/*
 * Covers the training screens against the stub server with the seeded member logged in: the day
 * and training list, the join and leave button with calendar export, the full-training help link,
 * server error alerts, the signed-users list and the one-time help modal. Helpers open a detail by
 * tapping its row in a fresh list, then wait for the screen to load and for button labels or
 * alerts to change.
 */
package com.priroria.framework.activities;

import static com.priroria.framework.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.priroria.framework.*;
import com.priroria.framework.helpers.settings.Settings;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.GymApiServer;

@RunWith(RobolectricTestRunner.class)
public class TrainingScreensTest {
    static final String MEMBER = GymApiServer.MEMBER_EMAIL;
    GymApiServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInMember(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Several tests turn this static flag on; resetting it keeps later tests at the default.
        ConnectionSettings.SHOW_TRAINING_USERS = false;
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ListView loadedList(Activity a) throws Exception {
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Unwraps the adapter the ListView builds around its header view, so counts and positions are
     * the list's own rows.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    // Taps the row of training id in a fresh trainings list; the header view shifts positions by 1.
    private static Intent open(int id) throws Exception {
        TrainingsActivity a = start(TrainingsActivity.class, null);
        ListView list = loadedList(a);
        ListAdapter rows = rows(list);
        for (int p = 0; p < rows.getCount(); p++) {
            // Day header rows are disabled and skipped; when no row matches, nothing starts and
            // the returned intent is null.
            if (rows.isEnabled(p) && rows.getItemId(p) == id) list.performItemClick(rows.getView(p, null, list), p + 1, id);
        }
        return shadowOf(a).getNextStartedActivity();
    }

    private static TrainingDetailActivity detail(Intent intent) throws Exception {
        TrainingDetailActivity d = start(TrainingDetailActivity.class, intent);
        // The detail counts as loaded once its button has a click listener.
        waitFor(() -> d.inner.hasOnClickListeners());
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(Activity a, int waitForLabel) throws Exception {
        a.findViewById(R.id.inner).performClick();
        // Waits for the button's label to switch, e.g. to training_unregister after a join
        // succeeds.
        waitFor(() -> text(a, R.id.text).equals(app.getString(waitForLabel)));
    }

    private static void assertAlert(String message) throws Exception {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null", so it fails to match instead of
            // throwing.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    @Test
    public void listShowsJoinsLeftAndDaysAndTapOpensTheDetail() throws Exception {
        TrainingsActivity a = start(TrainingsActivity.class, null);
        ListView list = loadedList(a);
        assertTrue(text(a, R.id.credit_count).contains("3"));
        ListAdapter rows = rows(list);
        // Two day headers at positions 0 and 3 plus three trainings make five rows.
        assertEquals(5, rows.getCount());
        assertFalse(rows.isEnabled(0) || rows.isEnabled(3));

        Intent i = open(2);
        assertEquals(TrainingDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("id", 0));
        assertEquals("Kettlebell", i.getStringExtra("name"));
        // joins_left is passed on from the member's card, which holds 3.
        assertEquals(3, i.getIntExtra("joins_left", 0));
    }

    @Test
    public void pullDownReloadsCardAndTrainings() throws Exception {
        TrainingsActivity a = start(TrainingsActivity.class, null);
        ListView list = loadedList(a);
        ListAdapter before = list.getAdapter();
        // Joining training 3 from a detail screen leaves this list stale until it reloads.
        click(detail(open(3)), R.string.training_unregister);

        // A press at y 0 released 50 ms later at y 300 is a downward pull.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 300, 0));
        waitFor(() -> list.getAdapter() != before);
        // After the reload one join is used, so 2 are left, and training 3's row at position 4
        // shows the checkmark.
        assertTrue(text(a, R.id.credit_count).contains("2"));
        assertEquals(View.VISIBLE, rows(list).getView(4, null, list).findViewById(R.id.checkmark_view).getVisibility());
    }

    @Test
    public void joinAndLeaveUpdateServerButtonAndCalendar() throws Exception {
        // With calendar export on, joining inserts one event into the calendar's Events table.
        new Settings(app).setInt(Core.SETTINGS_CALENDAR_EXPORT, 1);
        ShadowContentResolver cr = shadowOf(app.getContentResolver());
        TrainingDetailActivity d = detail(open(3));
        assertEquals(app.getString(R.string.training_register), text(d, R.id.text));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.checkmark_view).getVisibility());
        waitFor(() -> ((ImageView) d.findViewById(R.id.icon_view)).getDrawable() != null);

        click(d, R.string.training_unregister);
        assertTrue(server.isSigned(3, MEMBER));
        assertEquals(View.VISIBLE, d.findViewById(R.id.checkmark_view).getVisibility());
        assertEquals(1, cr.getInsertStatements().size());
        assertEquals(Events.CONTENT_URI, cr.getInsertStatements().get(0).getUri());

        // A one-row cursor makes the event lookup find the joined training, so leaving deletes it
        // from Events.
        cr.setCursor(Events.CONTENT_URI, new BaseCursor() {
            public int getCount() { return 1; }
            public void close() {}
        });
        click(d, R.string.training_register);
        assertFalse(server.isSigned(3, MEMBER));
        assertEquals(Events.CONTENT_URI, cr.getDeleteStatements().get(0).getUri());
    }

    @Test
    public void fullTrainingLinksToHelpAndServerErrorsShowAlerts() throws Exception {
        TrainingDetailActivity full = detail(open(2));
        // A full training shows the full label and an enabled detail button that opens help.
        assertEquals(app.getString(R.string.training_full), text(full, R.id.text));
        assertTrue(full.findViewById(R.id.detail).isEnabled());
        full.findViewById(R.id.detail).performClick();
        Intent help = shadowOf(full).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        String manual = text(start(HelpActivity.class, help), R.id.manual);
        // The help screen shows the first entry of the manual array.
        assertTrue(manual.contains(app.getResources().getStringArray(R.array.manual)[0]));

        // a stale screen still shows training 3 free after another joined it: 422
        Intent three = open(3);
        TrainingDetailActivity stale = detail(three);
        // The second screen joins first; the stale one still offers to join, so its tap reaches
        // the server.
        click(detail(three), R.string.training_unregister);
        stale.findViewById(R.id.inner).performClick();
        assertAlert("Already signed");

        // setUp's TestServer.start puts the right key back for the next test.
        ConnectionSettings.PRIVATE_KEY = "wrong";
        start(TrainingDetailActivity.class, three);
        assertAlert("Bad signature");
    }

    @Test
    public void noJoinsLeftShowsWeekQuota() throws Exception {
        // With the network off, the week-quota label can only come from the intent's joins_left of
        // 0.
        Intent i = open(3).putExtra("joins_left", 0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.training_week_quota), text(start(TrainingDetailActivity.class, i), R.id.text));
    }

    @Test
    public void signedMenuListsTheTrainingUsers() throws Exception {
        ConnectionSettings.SHOW_TRAINING_USERS = true;
        // HELP_SEEN set to 1 stops the help modal, so the next started activity is the one the
        // menu opens.
        new Settings(app).setInt("HELP_SEEN", 1);
        TrainingDetailActivity d = detail(open(2));
        assertTrue(d.onOptionsItemSelected(new RoboMenuItem(R.id.signed)));
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(SignedUsersActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra(TrainingDetailActivity.TRAINING_ID, 0));

        ListAdapter users = loadedList(start(SignedUsersActivity.class, i)).getAdapter();
        assertEquals(2, users.getCount());
        // Training 2 has two signed users, listed by full name.
        assertEquals("Petr Dvorak", users.getItem(0));
        assertEquals("Eva Mala", users.getItem(1));

        Activity none = start(SignedUsersActivity.class, i.putExtra(TrainingDetailActivity.TRAINING_ID, 3));
        loadedList(none);
        // Training 3 has none, so the empty message is shown.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv).getVisibility());
    }

    @Test
    public void helpModalOpensOnceUntilConfirmed() throws Exception {
        ConnectionSettings.SHOW_TRAINING_USERS = true;
        Intent i = open(1);
        // With HELP_SEEN unset, opening a detail first starts the help modal.
        Intent modal = shadowOf(start(TrainingDetailActivity.class, i)).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), modal.getComponent().getClassName());

        Activity m = start(ModalActivity.class, modal);
        // Confirming stores HELP_SEEN 1 and closes the modal, so a later detail starts nothing.
        m.findViewById(R.id.confirm).performClick();
        assertEquals(1, new Settings(app).getInt("HELP_SEEN"));
        assertTrue(m.isFinishing());
        assertNull(shadowOf(start(TrainingDetailActivity.class, i)).getNextStartedActivity());
    }
}
