/*
 * Shows a loading dialog, requests the gym list with this screen passed to makeGymsListRequest,
 * and fills the list view with the gym names when handleResponse is called. The parsed array is
 * kept in gyms so that a tap's list position maps straight back to its gym object. Choosing a gym
 * writes its id, name and two colours to the settings and closes the screen.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.tasks.RequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the gyms; a tap stores the chosen gym and its colours, which every later request and
 * button use.
 */
public class GymsActivity extends GenericActivity {
    RequestTask gymsRequest;
    /**
     * Starts empty and is replaced by the server's array. The adapter holds the names in the same
     * order, so position i in the list is gyms[i].
     */
    JSONArray gyms = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyms);

        ((ListView) findViewById(R.id.gyms)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGym(position);
            }
        });

        showLoadingDialog(getString(R.string.gyms_loading));
        gymsRequest = getConnection().makeGymsListRequest(this);
    }

    private void selectGym(int position) {
        try {
            JSONObject gym = gyms.getJSONObject(position);
            // The id is stored as text, so id 7 becomes "7". If a later key is missing, the catch
            // runs and nothing after it is written, but values already written stay stored.
            getSettings().setValue(Core.SETTINGS_SELECTED_GYM_INDEX, String.valueOf(gym.getInt("id")));
            getSettings().setValue(Core.SETTINGS_SELECTED_GYM_NAME, gym.getString("name"));
            getSettings().setValue(Core.NORMAL_COLOR, gym.getString("color"));
            getSettings().setValue(Core.SELECTED_COLOR, gym.getString("selected_color"));
            // Reached only after all four values have been stored, so the screen closes only on a
            // complete selection.
            finish();
        } catch (JSONException e) {
            showToast(getString(R.string.error_loading));
        }
    }

    @Override
    public void handleResponse(String response, int responseCode, RequestTask task) {
        hideLoadingDialog();

        // On an error the list is left as it was, and no adapter is set.
        if (responseCode == ApiResponse.ERROR) {
            showToast(getString(R.string.connection_error));
            return;
        }
        try {
            // Expects {"gyms":[{"name":...,"id":...,"color":...,"selected_color":...},...]}. A
            // missing "gyms" array, or an entry without "name", goes to the catch.
            gyms = new JSONObject(response).getJSONArray("gyms");
            ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < gyms.length(); i++) {
                names.add(gyms.getJSONObject(i).getString("name"));
            }
            ((ListView) findViewById(R.id.gyms)).setAdapter(new ArrayAdapter<String>(this, R.layout.gym_cell, R.id.gym, names));
        } catch (JSONException e) {
            showToast(getString(R.string.error_loading));
        }
    }
}
