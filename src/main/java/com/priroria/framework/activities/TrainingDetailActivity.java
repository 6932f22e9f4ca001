/*
 * Shows one training and lets the user join or leave it. onCreate builds a Training and a Card
 * from the launching intent's extras and fills the labels at once, so the screen has content
 * before any answer arrives. onStart, when online, starts a chain of requests whose answers all
 * come back through handleResponse: the card answer refreshes the labels and asks for the training
 * details, and the details answer installs the join/leave click handlers. A join or leave answer
 * asks for the card again, so the chain reruns and the labels follow the server. The
 * leavingTraining flag, set at click time, tells the answer handler which toast and calendar
 * action apply.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.buttons.AppButton;
import com.priroria.framework.helpers.Hash;
import com.priroria.framework.helpers.TrainingHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.Training;
import com.priroria.framework.parsers.TrainingParser;
import com.priroria.framework.tasks.RequestTask;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingDetailActivity extends GenericActivity {
    /**
     * Extra key under which the training id is handed to SignedUsersActivity.
     */
    public static final String TRAINING_ID = "training_id";
    AppButton button;
    Card card;
    /**
     * The three request fields are compared by identity in handleResponse to tell which answer
     * arrived, so each must hold the task most recently started for its purpose.
     */
    RequestTask cardInfoRequest;
    ImageView checkmark;
    TextView date;
    TextView description;
    Button detail;
    SmartImageView icon;
    LinearLayout inner;
    RequestTask joinLeaveRequest;
    TextView saveText;
    LinearLayout start;
    TextView title;
    Training training;
    LinearLayout trainingCell;
    RequestTask trainingInfoRequest;
    Boolean handlingDetailResponse = true;

    /**
     * Set by the join/leave click handlers and read by parseJoinLeaveRequest when the answer
     * arrives; false means the last click was a join.
     */
    Boolean leavingTraining = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Android shows the inflated menu only when this returns true, so the signed-users item
        // appears only when SHOW_TRAINING_USERS is set.
        return ConnectionSettings.SHOW_TRAINING_USERS;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId == R.id.signed) {
            Intent detail = new Intent(this, SignedUsersActivity.class);
            detail.putExtra(TRAINING_ID, training.getId());
            startActivity(detail);

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_detail);

        // get view references
        icon = (SmartImageView) findViewById(R.id.icon_view);
        checkmark = (ImageView) findViewById(R.id.checkmark_view);
        title = (TextView) findViewById(R.id.title);
        trainingCell = (LinearLayout) findViewById(R.id.training_cell);
        date = (TextView) findViewById(R.id.date);
        description = (TextView) findViewById(R.id.description);
        detail = (Button) findViewById(R.id.detail);

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent manual = new Intent(TrainingDetailActivity.this, HelpActivity.class);
                startActivity(manual);
            }
        });

        button = new AppButton(this);
        start = (LinearLayout) findViewById(R.id.include);
        inner = (LinearLayout) findViewById(R.id.inner);
        // The bordered drawable is the join button's resting look; setLabels may later replace it
        // with a plain colour.
        inner.setBackgroundDrawable(button.getBorderButtonColors());
        saveText = (TextView) findViewById(R.id.text);

        Intent intent = getIntent();
        // Missing extras fall back to 0, false or null, so a caller that omits "credits" leaves
        // the card with 0.0 credits.
        training = new Training();
        training.setDescription(intent.getStringExtra("description"));
        training.setStart(intent.getStringExtra("startsAt"));
        training.setId(intent.getIntExtra("id", 0));
        training.setName(intent.getStringExtra("name"));
        training.setEnd(intent.getStringExtra("endsAt"));
        training.setIsSigned(intent.getBooleanExtra("isSigned", false));
        training.setCapacity(intent.getIntExtra("capacity", 0));
        training.setSigned(intent.getIntExtra("signed", 0));
        training.setPrice(intent.getDoubleExtra("cost", 0.0));
        training.setIcon(intent.getIntExtra("id_icon", 0));

        card = new Card();
        card.setCredits(intent.getDoubleExtra("credits", 0.0));
        card.setJoinsLeft(intent.getIntExtra("joins_left", 0));

        description.setText(training.getDescription());

        // Shows the start date from the extras until the details answer sets it again.
        setDateLabel(training.getStart());

        // set labels and join/leave button state
        setLabels();

        // The overlay covers the whole content view and its visibility is set only here, from the
        // connection state at creation time.
        View noInternetView = getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
        ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content));
        contentView.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The modal help screen opens only while the HELP_SEEN setting is 0 and the users menu is
        // enabled.
        if (getSettings().getInt("HELP_SEEN") == 0) {
            if (ConnectionSettings.SHOW_TRAINING_USERS) {
                Intent help = new Intent(this, ModalActivity.class);
                startActivity(help);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Offline, no request is made and the screen keeps the labels built from the extras.
        if (getDevice().isOnline()) {
            cardInfoRequest = getConnection().makeCardsRequest(this);
            showLoadingDialog(getResources().getString(R.string.card_loading));
        }
    }

    /**
     * The OK button's listener is empty, so tapping it only dismisses the dialog.
     */
    private void showAlert(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.login_fail_title));

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton(getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    private void parseCardRequest(JSONObject responseJSON) {
        try {
            // joins_left is read before credits, so a missing credits key still leaves the new
            // joins count in place; either missing key is only printed.
            card.setJoinsLeft(responseJSON.getInt("joins_left"));
            card.setCredits(responseJSON.getDouble("credits"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(String response, int responseCode, RequestTask task) {
        if (Core.DEBUG) {
            Log.d("APP.EXAMPLE", "Response code: " + responseCode + "\nResponse body:\n" + response);
        }

        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise, so the dialog is hidden for every answer, including errors.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });

        if (responseCode == ApiResponse.ERROR) {
            showToast(getResources().getString(R.string.connection_error));
        } else {
            try {
                JSONObject responseJSON = new JSONObject(response);

                // For these codes the server text under "error" is shown; if that key is absent,
                // getString throws and the catch below shows the generic loading error.
                if ((responseCode == 500) || (responseCode == 422) || (responseCode == 403)) {
                    showAlert(responseJSON.getString("error"));
                    handlingDetailResponse = true;
                    hideLoadingDialog();
                } else {
                    // After a join or leave, cardInfoRequest is replaced by a new task, so the
                    // card check below does not match this answer and the refresh waits for the
                    // next one.
                    if (task == this.joinLeaveRequest) {
                        // join or leave done
                        parseJoinLeaveRequest(responseJSON);

                        // refresh cards
                        cardInfoRequest = getConnection().makeCardsRequest(this);
                        showLoadingDialog(getResources().getString(R.string.card_loading));
                    }

                    // Likewise trainingInfoRequest is replaced here, so the details step runs only
                    // when its own answer comes back.
                    if (task == this.cardInfoRequest) {
                        // card parsed, refresh labels
                        parseCardRequest(responseJSON);

                        setLabels();

                        // load training details
                        this.trainingInfoRequest = getConnection().makeTrainingRequest(this, this.training);
                        showLoadingDialog(getResources().getString(R.string.training_loading));
                    }

                    if (task == this.trainingInfoRequest) {
                        parseTrainingRequest(responseJSON);

                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        }
    }

    private void parseJoinLeaveRequest(JSONObject responseJSON) {
        if (this.leavingTraining) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.training_leaving_done), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.training_joining_done), Toast.LENGTH_SHORT).show();
        }
        // The calendar event is removed only when it exists, so leaving a training that was never
        // exported does nothing there.
        if (getCalendar().calendarExporting() && this.leavingTraining) {
            if (getCalendar().checkIfEventExists(this.training)) {
                getCalendar().removeEventForTraining(this.training);
            }
        }

        if (getCalendar().calendarExporting() && !this.leavingTraining) {
            try {
                // The event takes the description text currently shown, which is the details
                // description once the details answer has been parsed.
                getCalendar().addEvent(this.training, description.getText().toString());
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void parseTrainingRequest(JSONObject responseJSON) throws JSONException{
        // isNull is true both for a JSON null and for a missing key; either way the screen shows
        // an error and closes.
        if (responseJSON.isNull("details")) {
            showToast(getResources().getString(R.string.training_loading_error));
            finish();
        } else {
            // Adds the server details to the training built from the extras, and the result
            // replaces the stored training.
            this.training = TrainingParser.addDetails(this.training, responseJSON.getJSONObject("details"));

            setDateLabel(this.training.getStart());

            // The outer and inner views get the same handler; whether it joins or leaves is
            // decided from training.getIsSigned() at click time, not when the handler is
            // installed.
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (training.getIsSigned()) {
                        joinLeaveRequest = getConnection().leaveTraining(TrainingDetailActivity.this, training);
                        showLoadingDialog(getResources().getString(R.string.training_leaving_loading));
                        leavingTraining = true;
                    } else {
                        joinLeaveRequest = getConnection().joinTraining(TrainingDetailActivity.this, training);
                        showLoadingDialog(getResources().getString(R.string.training_joining_loading));
                        leavingTraining = false;
                    }
                }
            });
            inner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (training.getIsSigned()) {
                        joinLeaveRequest = getConnection().leaveTraining(TrainingDetailActivity.this, training);
                        showLoadingDialog(getResources().getString(R.string.training_leaving_loading));
                        leavingTraining = true;
                    } else {
                        joinLeaveRequest = getConnection().joinTraining(TrainingDetailActivity.this, training);
                        showLoadingDialog(getResources().getString(R.string.training_joining_loading));
                        leavingTraining = false;
                    }
                }
            });

            this.description.setText(training.getDescription());
            // Lets a long description scroll inside its TextView.
            this.description.setMovementMethod(new ScrollingMovementMethod());

            setLabels();
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and shows the weekday name, then day.month.year, in
     * the device locale; on a parse failure the label keeps its previous text.
     */
    private void setDateLabel(String start) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date startDate = format.parse(start);

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.getDefault());
            String formatedDate = sdf.format(startDate);

            // Uppercases the first character and lowercases the rest, so a weekday given as
            // "monday" or "MONDAY" is shown as "Monday".
            this.date.setText(formatedDate.substring(0, 1).toUpperCase() + formatedDate.substring(1).toLowerCase());

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setLabels() {
        // The price is a double, so a training "Yoga" costing 5 shows as "   Yoga <start> <end>
        // 5.0 €".
        this.title.setText("   " + training.getName() + " " + training.getStartTime() + " " + training.getEndTime() + " " + training.getPrice() + " \u20ac");
        boolean isFull = training.isFull();
        boolean isSigned = training.getIsSigned();

        if (isSigned) {
            this.checkmark.setVisibility(View.VISIBLE);
        } else {
            this.checkmark.setVisibility(View.INVISIBLE);
        }

        String url = ConnectionSettings.API_URL_V2 + "media/training_icon/" + training.getId() + "/";

        // The image is loaded with a digest of the connection header value, the request path and
        // the private key, joined by colons.
        this.icon.setImageUrl(url,
                Hash.md5(getConnection().getXHeader() + ":" + "v2" + "/media/training_icon/" + training.getId() + "/:" + getConnection().getPrivateKey()), this);

        // A full training stays clickable for a signed user, so that user can still leave; an
        // unsigned user on a full training cannot click.
        this.start.setEnabled(!isFull || isSigned);
        this.inner.setEnabled(!isFull || isSigned);
        this.inner.setSelected(isSigned);

        // Capacity 20 with 18 signed gives 2 free places for the helper's text.
        int leftPlaces = training.getCapacity() - training.getSigned();

        this.detail.setText(TrainingHelper.getFormatedForFreePlace(getApplicationContext(), leftPlaces));
        // Clears the link icon and disables the button; only the last branch below turns both back
        // on.
        this.detail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.detail.setEnabled(false);

        String buttonText;
        // The branches are checked in order: signed; free places and joins left; free places but
        // no joins left; and any other case, meaning full or joins left below zero.
        if (isSigned) {
            // The stored NORMAL_COLOR setting must be a string that Color.parseColor accepts, such as
            // "#RRGGBB".
            this.trainingCell.setBackgroundColor(Color.parseColor(getSettings().getValue(Core.NORMAL_COLOR)));
            buttonText = getApplicationContext().getResources().getString(R.string.training_unregister);
            this.inner.setSelected(true);
            this.start.setBackgroundColor(Color.WHITE);
            this.inner.setBackgroundColor(Color.WHITE);
        } else {
            if (!isFull && (card.getJoinsLeft() > 0)) {
                this.trainingCell.setBackgroundColor(this.getResources().getColor(R.color.white));
                this.inner.setBackgroundDrawable(this.button.getBorderButtonColors());
                buttonText = getApplicationContext().getResources().getString(R.string.training_register);
                this.start.setBackgroundColor(Color.WHITE);
                this.inner.setEnabled(true);
            } else if (!isFull && (card.getJoinsLeft() == 0)) {
                this.trainingCell.setBackgroundColor(this.getResources().getColor(R.color.training_full));
                this.detail.setText(getResources().getString(R.string.training_week_quota));
                this.start.setBackgroundColor(Color.GRAY);
                buttonText = getApplicationContext().getResources().getString(R.string.training_week_quota);
                this.start.setEnabled(false);
                this.inner.setEnabled(false);
            } else {
                this.trainingCell.setBackgroundColor(this.getResources().getColor(R.color.training_full));
                buttonText = getApplicationContext().getResources().getString(R.string.training_full);
                this.detail.setText(getApplicationContext().getResources().getString(R.string.training_get_credits) + "   ");
                this.detail.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.link), null);
                this.start.setBackgroundColor(Color.GRAY);
                this.detail.setEnabled(true);
                this.inner.setBackgroundColor(Color.GRAY);
                this.start.setEnabled(false);
                this.inner.setEnabled(false);
            }
        }

        // Each branch sets buttonText, so the inner label always matches the chosen state.
        this.saveText.setText(buttonText);
    }

}
