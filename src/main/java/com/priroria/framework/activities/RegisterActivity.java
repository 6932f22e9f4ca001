/*
 * Reads the form, runs the checks in a fixed order so that the first failing check decides the
 * alert, and then sends a registration request. The e-mail is kept in a field because
 * handleResponse needs it to log the new account in. The answer is mapped by status: CREATED with
 * a readable body logs in through LoginActivity.logIn, CONFLICT means the e-mail is taken, and
 * anything else gets a generic alert.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.forms.RegistrationForm;
import com.priroria.framework.tasks.RequestTask;

/**
 * Registration form; a new account is logged in and goes on to the gym choice.
 */
public class RegisterActivity extends GenericActivity {
    RequestTask registrationRequest;
    /**
     * Set on each register call before the request is sent, so handleResponse sees the e-mail of
     * the last request.
     */
    String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * The text of the EditText with the given id, trimmed at both ends.
     */
    private String field(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * Checks the form in order and sends it only when every check passes.
     */
    private void register() {
        String firstName = field(R.id.first_name);
        String lastName = field(R.id.last_name);
        email = field(R.id.email);
        // Passwords are not trimmed, so " abc123" and "abc123" count as different.
        String password1 = ((EditText) findViewById(R.id.password1)).getText().toString();
        String password2 = ((EditText) findViewById(R.id.password2)).getText().toString();

        // 0 means no error, since Android resource ids are never 0.
        int error = 0;
        if (firstName.length() == 0) {
            error = R.string.register_error_name_invalid;
        } else if (lastName.length() == 0) {
            error = R.string.register_error_surname_invalid;
        } else if (!email.contains("@")) {
            error = R.string.register_error_email_invalid;
        } else if (password1.length() == 0 || password2.length() == 0) {
            error = R.string.error_set_both_passwords;
        } else if (!password1.equals(password2)) {
            error = R.string.error_different_passwords;
        } else if (password1.length() < 6) {
            error = R.string.error_length6;
        }

        if (error != 0) {
            LoginActivity.showAlert(this, getString(error));
            return;
        }

        showLoadingDialog(getString(R.string.register_loading));
        // The telephone is read and trimmed here with no check, so it may be empty.
        registrationRequest = getConnection().makeRegistrationRequest(this,
                new RegistrationForm(firstName, lastName, email, field(R.id.telephone), password1));
    }

    @Override
    public void handleResponse(String response, int responseCode, RequestTask task) {
        hideLoadingDialog();

        if (responseCode == ApiResponse.ERROR) {
            showToast(getString(R.string.connection_error));
        } else if (responseCode == ApiResponse.CREATED && LoginActivity.logIn(this, response, email)) {
            finish();
        } else if (responseCode == ApiResponse.CONFLICT) {
            LoginActivity.showAlert(this, getString(R.string.email_exists));
        } else {
            LoginActivity.showAlert(this, getString(R.string.connection_error_message));
        }
    }
}
