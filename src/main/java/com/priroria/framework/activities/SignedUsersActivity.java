/*
 * Builds a Training that holds only the id from the intent, then asks the API for that training's
 * signed users. The answer's "users" array of names becomes the list, and an empty-view text
 * replaces the list when nobody is signed up.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.models.Training;
import com.priroria.framework.tasks.RequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names of the users signed up for the training given by the "training_id" extra.
 */
public class SignedUsersActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_by_training);

        Training training = new Training();
        // A missing extra gives id 0, and the request is still sent with that id.
        training.setId(getIntent().getIntExtra(TrainingDetailActivity.TRAINING_ID, 0));

        showLoadingDialog(getString(R.string.training_users_loading));
        // Only the id is set on this Training; every other field keeps its default.
        getConnection().makeTrainingUsersRequest(this, training);
    }

    @Override
    public void handleResponse(String response, int responseCode, RequestTask task) {
        hideLoadingDialog();

        if (responseCode == ApiResponse.ERROR) {
            showToast(getString(R.string.connection_error));
            return;
        }
        try {
            // Expects {"users":["name",...]}. Any JSON error goes to the catch before an adapter
            // is set, so the list stays empty.
            JSONArray users = new JSONObject(response).getJSONArray("users");
            ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < users.length(); i++) {
                names.add(users.getString(i));
            }
            ListView list = (ListView) findViewById(R.id.list);
            list.setAdapter(new ArrayAdapter<String>(this, R.layout.training_users_cell, R.id.fullname, names));
            // Shows no_users_signed in place of an empty list.
            list.setEmptyView(findViewById(R.id.tv));
        } catch (JSONException e) {
            showToast(getString(R.string.error_loading));
        }
    }
}
