/*
 * Shows the saved history of one exercise, taken from the "SELECTED" extra. Each resume requests
 * that exercise's history by its code and shows a loading dialog. handleResponse hides the dialog
 * and, on an OK reply, parses the JSON into historyList and binds it to the list view. On a parse
 * failure it shows a toast, on an error code a connection toast, and on any other code it logs
 * out.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.adapters.BaseStrengthHistoryAdapter;
import com.priroria.framework.helpers.StrengthHelper;
import com.priroria.framework.models.StrengthHistoryItem;
import com.priroria.framework.parsers.StrengthHistoryParser;
import com.priroria.framework.tasks.RequestTask;

import java.util.ArrayList;

import org.json.JSONException;

public class StrengthHistoryActivity extends GenericActivity {

    /**
     * Bit value of a single exercise; StrengthActivity clears its mask on resume, so the mask it
     * sends holds one button's tag.
     */
    private int selectedExercise;

    /**
     * Reused across responses and cleared before each parse, so items never pile up over repeated
     * resumes.
     */
    private ArrayList<StrengthHistoryItem> historyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strength_history);

        // Check for internet connection
        View noInternetView = getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(!getDevice().isOnline() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
        vg.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Set selected name in date field
        selectedExercise = this.getIntent().getIntExtra("SELECTED", 0);

        TextView field = (TextView)findViewById(R.id.date);
        // The exercise name is shown in the date field of the layout.
        field.setText(StrengthHelper.getNameForExcercise(this, selectedExercise));

        // Init the data array
        historyList = new ArrayList<StrengthHistoryItem>();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Fetch history data
        getConnection().makeStrengthHistoryRequest(this, StrengthHelper.getCodeForExcercise(selectedExercise));

        // Show the loading dialog
        showLoadingDialog(getResources().getString(R.string.exercise_history_loading));

    }

    @Override
    public void handleResponse(final String response, final int code, final RequestTask task) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                StrengthHistoryActivity.this.hideLoadingDialog();

            }

        });

        if (code == ApiResponse.ERROR) {

            String message = getResources().getString(R.string.connection_error);
            showToast(message);

        }
        else if (code == ApiResponse.OK) {

            // If parsing then throws, addAll never runs and the list stays empty.
            historyList.clear();

            // Parse through the JSON
            // if any data is returned
            try {

                this.historyList.addAll(StrengthHistoryParser.parse(response));

                // Initialize the main ListView
                ListView list = (ListView)findViewById(R.id.list);
                // A new adapter is made for each response and bound to the freshly filled list.
                BaseStrengthHistoryAdapter adapter = new BaseStrengthHistoryAdapter(this, historyList);
                list.setAdapter(adapter);

            }
            catch (JSONException e) {

                showToast(getResources().getString(R.string.error_loading));

            }

        }
        else {

            // Any other response logs the user out
            Core.logout(getApplicationContext());
            Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);

        }

    }

}
