/*
 * Takes an e-mail and password, rejects empty input, and sends a login request. handleResponse
 * then picks one of three outcomes: a connection toast, a successful logIn that opens the gym list
 * and closes this screen, or a failure alert. showAlert and logIn are static so RegisterActivity
 * can reuse the same alert and the same session step after a registration.
 */
package com.priroria.framework.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.forms.LoginForm;
import com.priroria.framework.tasks.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail and password login; a successful login goes on to the gym choice.
 */
public class LoginActivity extends GenericActivity {
    EditText login;
    EditText password;
    RequestTask loginRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so spaces in a password count as
                // characters. handleResponse reads and trims the name again and stores it as the
                // mail.
                String name = login.getText().toString().trim();
                String pass = password.getText().toString();

                // For example, a login of only spaces trims to "" and gets the alert without any
                // request being sent.
                if (name.length() == 0 || pass.length() == 0) {
                    showAlert(LoginActivity.this, getString(R.string.login_fail_text_2));
                    return;
                }

                showLoadingDialog(getString(R.string.loging_loading));
                loginRequest = getConnection().makeLoginRequest(LoginActivity.this, new LoginForm(name, pass));
            }
        });

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    /**
     * The OK button has no listener, so it only closes the dialog. The context passed in must be
     * an activity for the dialog to show.
     */
    static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.login_fail_title))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.login_fail_ok), null)
                .show();
    }

    @Override
    public void handleResponse(String response, int responseCode, RequestTask task) {
        // Hidden first so that every branch below, errors included, leaves no dialog on screen.
        hideLoadingDialog();

        if (responseCode == ApiResponse.ERROR) {
            showToast(getString(R.string.connection_error));
        } else if (responseCode == ApiResponse.OK && logIn(this, response, login.getText().toString().trim())) {
            finish();
        } else {
            showAlert(this, getString(R.string.login_fail_text));
        }
    }

    /**
     * Stores the session from a {"token", "id"} answer and opens the gym choice; false when the
     * answer can't be read.
     */
    static boolean logIn(Activity activity, String response, String mail) {
        try {
            // A body that isn't JSON, or that lacks "token" or an integer "id", returns false
            // before any session is stored.
            JSONObject responseJSON = new JSONObject(response);
            Core.logInWithToken(activity.getApplicationContext(), responseJSON.getString("token"), mail, responseJSON.getInt("id"));
        } catch (JSONException e) {
            return false;
        }
        // Reached only after the token has been stored, so the gym screen always opens with a
        // session.
        Core.presentGymsScreenView(activity, GymsActivity.class);
        return true;
    }
}
