/*
 * Lists the trainings on offer, with a header that shows how many joins the user's card has left.
 * On each resume, when online and logged in, the card is requested; its answer updates the header
 * and then requests the training list, whose answer refills trainingList and binds a new adapter.
 * Pull-to-refresh restarts the same chain. Tapping a row finds the training by the id in the row
 * view's tag and opens TrainingDetailActivity with its fields as extras. A non-OK answer to either
 * request logs the user out and opens the login screen.
 */
package com.priroria.framework.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priroria.framework.ApiResponse;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.adapters.BaseTrainingItemAdapter;
import com.priroria.framework.helpers.CreditsHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.Training;
import com.priroria.framework.models.User;
import com.priroria.framework.parsers.TrainingParser;
import com.priroria.framework.tasks.RequestTask;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingsActivity extends GenericActivity {
    /**
     * Shared with each adapter that is created, and its joins count is passed to the detail
     * screen.
     */
    Card card;
    RequestTask cardInfoRequest;
    /**
     * The red marker added by the most recent card answer, kept so the next answer can remove it.
     */
    TextView marker;
    ArrayList<Training> trainingList = new ArrayList<Training>();
    RequestTask trainingsRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainings);

        View noInternetView = getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);

        this.card = new Card();

        ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content));
        contentView.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ListView list = (ListView) findViewById(R.id.list);
        View header = getLayoutInflater().inflate(R.layout.training_list_header, null);
        // The header is added as not selectable, so it does not act like a training row.
        list.addHeaderView(header, null, false);

        PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the card is requested here, with no loading dialog; the training list
                // follows from its answer in handleResponse.
                cardInfoRequest = getConnection().makeCardsRequest(TrainingsActivity.this);
            }
        };
        ((PullToRefreshListView) list).setOnRefreshListener(refreshListener);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detail = new Intent(TrainingsActivity.this, TrainingDetailActivity.class);

                // The row view's tag must hold the training id as text, since it is parsed to an
                // int and looked up in trainingList.
                Training training = getTrainingById(Integer.valueOf(view.getTag().toString()));
                int free = training.getCapacity() - training.getSigned();

                detail.putExtra("id", training.getId());
                detail.putExtra("name", training.getName());
                detail.putExtra("description", training.getDescription());
                detail.putExtra("isSigned", training.getIsSigned());
                detail.putExtra("signed", training.getSigned());
                detail.putExtra("startsAt", training.getStart());
                detail.putExtra("endsAt", training.getEnd());
                detail.putExtra("capacity", training.getCapacity());
                detail.putExtra("free", String.valueOf(free));
                detail.putExtra("cost", training.getPrice());
                detail.putExtra("id_icon", training.getIcon());
                // No "credits" extra is sent, so the detail screen starts with 0.0 credits until
                // its own card answer arrives.
                detail.putExtra("joins_left", card.getJoinsLeft());

                startActivity(detail);
            }
        });
    }

    /**
     * Linear scan that returns the first training with a matching id, or null when none matches.
     */
    private Training getTrainingById(int id) {
        Training training = null;

        Iterator<Training> i = trainingList.iterator();
        while (i.hasNext()) {
            training = i.next();
            if (training.getId() == id) {
                return training;
            }
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDevice().isOnline()) {
            // check if is user logged in
            if (User.isLogged(getSettings()) != null) {
                this.cardInfoRequest = getConnection().makeCardsRequest(this);
                showLoadingDialog(getResources().getString(R.string.card_loading));
            }
        }
    }

    private void parseCardRequest(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);

            card.setJoinsLeft(responseJSON.getInt("joins_left"));

            TextView creditCount = (TextView) findViewById(R.id.credit_count);

            // With 3 joins left the header reads the joins_left text, a bold 3, then the word
            // CreditsHelper picks for 3, and a full stop.
            creditCount.setText(Html.fromHtml(getString(R.string.joins_left) + " <b>" +
                    card.getJoinsLeft() + "</b> " + CreditsHelper.getFormatForTraining(this, card.getJoinsLeft()) + "."),
                    TextView.BufferType.SPANNABLE);

            // add a red marker view, in place of the one an earlier card answer added
            TextView markerView = new TextView(this);
            markerView.setBackgroundColor(Color.RED);
            // RelativeLayout.LayoutParams sizes and margins are in pixels, so the marker's place
            // does not scale with screen density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(30, 40);
            params.leftMargin = 300;
            params.topMargin = -55;

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.root_parent);
            // Removing the earlier marker before adding the new one keeps a single marker however
            // many card answers arrive.
            rl.removeView(this.marker);
            rl.addView(markerView, params);
            this.marker = markerView;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTrainingRequest(String response) {
        // The list is cleared and refilled in place, so the same instance remains the one
        // getTrainingById searches.
        this.trainingList.clear();
        this.trainingList.addAll(TrainingParser.parse(response));

        ListView list = (ListView) findViewById(R.id.list);

        // A new adapter is bound on each answer, built over the refreshed list and the current
        // card.
        BaseTrainingItemAdapter adapter = new BaseTrainingItemAdapter(this, this.trainingList, this.card);
        list.setAdapter(adapter);
    }

    @Override
    public void handleResponse(String response, int responseCode, RequestTask task) {
        // Ends both the loading dialog and the pull-to-refresh animation for every answer, errors
        // included.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                ((PullToRefreshListView) findViewById(R.id.list)).onRefreshComplete();
            }
        });

        if (responseCode == ApiResponse.ERROR) {
            showToast(getResources().getString(R.string.connection_error));
        } else {
            if (task == this.cardInfoRequest) {
                if (responseCode == ApiResponse.OK) {
                    parseCardRequest(response);

                    // show trainings
                    this.trainingsRequest = getConnection().makeTrainingsRequest(this);
                    showLoadingDialog(getResources().getString(R.string.trainings_loading));
                } else {
                    // A non-OK card answer is treated as a lost login: the session is cleared and
                    // the login screen is shown.
                    Core.logout(getApplicationContext());
                    Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
                }
            }
            if (task == this.trainingsRequest) {
                if (responseCode == ApiResponse.OK) {
                    parseTrainingRequest(response);
                } else {
                    Core.logout(getApplicationContext());
                    Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
                }
            }
        }
    }

}
