/*
 * Walks the strength screens: the choice screen builds a record screen for the picked exercises,
 * saving sends the entered lifts to the stub server, and the choice screen in history mode opens
 * an exercise's saved history. An empty field must stop the save locally with an alert.
 */
package com.priroria.framework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.R;
import com.priroria.framework.TestServer;
import com.priroria.framework.models.StrengthHistoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GymApiServer;

@RunWith(RobolectricTestRunner.class)
public class StrengthScreensTest {
    GymApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInMember(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks back squat and dead lift on the choice screen and opens the record screen it starts. */
    private StrengthDetailActivity recordScreen() {
        // Tapping back_squat and dead_lift picks them, and tapping inner moves on to recording.
        StrengthActivity choice = Robolectric.buildActivity(StrengthActivity.class).setup().get();
        choice.findViewById(R.id.back_squat).performClick();
        choice.findViewById(R.id.dead_lift).performClick();
        choice.findViewById(R.id.inner).performClick();
        // The intent the choice screen started is reused to build the record screen, so it gets
        // exactly the chosen exercises.
        Intent next = shadowOf(choice).getNextStartedActivity();
        return Robolectric.buildActivity(StrengthDetailActivity.class, next).setup().get();
    }

    private static void fill(LinearLayout row, String weight, String reps) {
        ((EditText) row.findViewById(R.id.weight)).setText(weight);
        ((EditText) row.findViewById(R.id.reps)).setText(reps);
    }

    @Test
    public void choosingTwoLiftsOpensARecordScreenWithExactlyThoseRows() {
        LinearLayout list = (LinearLayout) recordScreen().findViewById(R.id.list);

        // One row per chosen exercise, back squat before dead lift.
        assertEquals(2, list.getChildCount());
        assertEquals("Back squat", ((TextView) list.getChildAt(0).findViewById(R.id.excercise_name)).getText().toString());
        assertEquals("Dead lift", ((TextView) list.getChildAt(1).findViewById(R.id.excercise_name)).getText().toString());
    }

    @Test
    public void savedLiftsShowInTheHistory() throws Exception {
        final StrengthDetailActivity record = recordScreen();
        LinearLayout list = (LinearLayout) record.findViewById(R.id.list);
        // Rows are filled by index, matching the order checked above.
        fill((LinearLayout) list.getChildAt(0), "100", "5");
        fill((LinearLayout) list.getChildAt(1), "140", "3");
        record.findViewById(R.id.inner).performClick();
        // The record screen finishes once the save is done, which the wait relies on.
        TestServer.waitFor(() -> record.isFinishing());

        // The HISTORY extra makes tapping an exercise open StrengthHistoryActivity instead of a
        // record screen.
        StrengthActivity choice = Robolectric.buildActivity(StrengthActivity.class, new Intent().putExtra("HISTORY", true)).setup().get();
        choice.findViewById(R.id.back_squat).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(StrengthHistoryActivity.class.getName(), next.getComponent().getClassName());

        StrengthHistoryActivity history = Robolectric.buildActivity(StrengthHistoryActivity.class, next).setup().get();
        final ListView rows = (ListView) history.findViewById(R.id.list);
        TestServer.waitFor(() -> rows.getAdapter() != null);
        // Back squat's history holds only its own 100 x 5 entry; the 140 x 3 went to dead lift.
        assertEquals(1, rows.getAdapter().getCount());
        StrengthHistoryItem item = (StrengthHistoryItem) rows.getAdapter().getItem(0);
        assertEquals("100", item.getWeight());
        assertEquals("5", item.getReps());
    }

    @Test
    public void anEmptyFieldAlertsAndSendsNothing() {
        StrengthDetailActivity record = recordScreen();
        LinearLayout list = (LinearLayout) record.findViewById(R.id.list);
        fill((LinearLayout) list.getChildAt(0), "100", "5");
        // Empty reps in the second row must be caught before sending.
        fill((LinearLayout) list.getChildAt(1), "140", "");
        record.findViewById(R.id.inner).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(record.getString(R.string.exercise_history_error_text), shadowOf(alert).getMessage().toString());
        // No ProgressDialog was ever shown, which proves no request went out.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a saving dialog means a request went out", shown instanceof ProgressDialog);
        }
    }
}
