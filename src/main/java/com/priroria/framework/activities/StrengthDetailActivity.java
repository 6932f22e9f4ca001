/*
 * Turns the "SELECTED" bit mask into one weight/reps input row per set bit, under today's date. On
 * save it checks that every row is filled in. It then builds a JSON object keyed by exercise code
 * and posts it through the connection. handleResponse closes the loading dialog that the save
 * opened. It then shows an error toast, finishes on a CREATED reply, or logs the user out on any
 * other code.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.buttons.AppButton;
import com.priroria.framework.helpers.StrengthHelper;
import com.priroria.framework.tasks.RequestTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StrengthDetailActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strength_detail);

        // Check for internet connection
        View noInternetView = getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(!getDevice().isOnline() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
        vg.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Set the current date
        TextView date = (TextView)this.findViewById(R.id.date);
        Calendar cal = Calendar.getInstance();
        // Formats as day.month.year, using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String currentDateandTime = sdf.format(cal.getTime());
        date.setText(currentDateandTime);

        // Based on selection, create a list of excercises
        int selected = getIntent().getIntExtra("SELECTED", 0);

        // Only bits 0 to 6 are tested, and rows appear in bit order; e.g. a mask of 5 (binary 101)
        // adds rows for 1 and 4, and the zero for bit 1 is skipped inside addExcercise.
        for (int i = 0; i < 7; i++) {

            int value = 1 << i;
            // The masked value is either 0 or the bit itself, and addExcercise ignores 0.
            addExcercise(selected & value);

        }

        // Initizlize save button
        final LinearLayout start = (LinearLayout)this.findViewById(R.id.include);
        final LinearLayout inner = (LinearLayout)start.findViewById(R.id.inner);

        AppButton appButton = new AppButton(this);

        inner.setBackgroundDrawable(appButton.getBorderButtonColors());

        TextView text = (TextView)findViewById(R.id.text);
        text.setText(this.getString(R.string.save_quit));

        inner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Build JSON from fields
                Map<String, JSONObject> parameters = new HashMap<String, JSONObject>();
                LinearLayout list = (LinearLayout)findViewById(R.id.list);

                for (int i = 0; i < list.getChildCount(); i++) {

                    LinearLayout ex = (LinearLayout)list.getChildAt(i);

                    // The tag is the bit value set in addExcercise; it is turned back into an int
                    // to look up the exercise code.
                    String item = ex.getTag().toString();
                    String weight = ((EditText)ex.findViewById(R.id.weight)).getText().toString();
                    String reps = ((EditText)ex.findViewById(R.id.reps)).getText().toString();

                    // One empty field in any row stops the whole save, so nothing is sent for a
                    // partly filled form.
                    if (weight.isEmpty() || reps.isEmpty())
                    {

                        // Show alert
                        AlertDialog alert = new AlertDialog.Builder(StrengthDetailActivity.this)
                                .create();
                        String title = StrengthDetailActivity.this.getResources().getString(R.string.exercise_history_error);
                        String message = StrengthDetailActivity.this.getResources().getString(R.string.exercise_history_error_text);

                        alert.setTitle(title);
                        alert.setMessage(message);

                        // The button's handler does nothing, so pressing it only closes the dialog
                        // and the user can fix the fields.
                        alert.setButton(getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                return;

                            }

                        });

                        alert.show();
                        // Leaves onClick, so no loading dialog is shown and no request is sent.
                        return;

                    }

                    // Weight and reps go in as the strings typed, so the posted JSON holds them as
                    // strings, not numbers.
                    Map<String, String> value = new HashMap<String, String>();
                    value.put("weight", weight);
                    value.put("reps", reps);

                    JSONObject object = new JSONObject(value);
                    parameters.put(StrengthHelper.getCodeForExcercise(Integer.parseInt(item)), object);

                }

                // The result has the form {exerciseCode: {"weight": ..., "reps": ...}}, with one
                // entry per row.
                JSONObject objectToPost = new JSONObject(parameters);

                // The dialog opened here stays up until handleResponse hides it.
                StrengthDetailActivity.this.showLoadingDialog(StrengthDetailActivity.this.getResources().getString(R.string.exercise_history_saving));
                StrengthDetailActivity.this.getConnection().makeStrengthDetailRequest(StrengthDetailActivity.this, objectToPost.toString());

            }

        });

    }

    @Override
    public void handleResponse(final String response, final int code, final RequestTask task) {

        // Hiding the dialog is posted to the UI thread, because views may only be changed there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                StrengthDetailActivity.this.hideLoadingDialog();

            }

        });

        if (code == ApiResponse.ERROR) {

            String message = getResources().getString(R.string.connection_error);
            showToast(message);

        }
        else if (code == ApiResponse.CREATED) {
            String message = getResources().getString(R.string.exercise_upload_success);
            showToast(message);

            // A successful upload closes this screen and returns to the previous one.
            finish();
        }
        else {

            // Any other response logs the user out
            Core.logout(getApplicationContext());
            // After logout the login screen is opened.
            Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);

        }

    }

    /**
     * Adds one row for a single exercise bit; an identifier of 0 means the bit was not set and
     * adds nothing.
     */
    private void addExcercise(int identifier) {

        if (identifier == 0)
            return;

        // Rows are inflated without a parent and then appended to the list, so their order follows
        // the calls.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.list);
        final View item = inflater.inflate(R.layout.exercise, null);

        // Set the identifier
        item.setTag(identifier);

        // Set the title
        TextView title = (TextView)item.findViewById(R.id.excercise_name);
        title.setText(StrengthHelper.getNameForExcercise(this, identifier));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(20.0f);
        title.setTextColor(Color.WHITE);

        layout.addView(item);

    }

    @Override
    public void onResume() {

        super.onResume();

    }

}
