/*
 * Shows four lift buttons and keeps the chosen lifts as an integer mask in `selected`: each
 * button's tag is XORed into the mask on click. The "HISTORY" intent extra picks the mode. In
 * history mode a click opens StrengthHistoryActivity with the mask at once. Otherwise a click
 * toggles a checkmark on the button, and the start control opens StrengthDetailActivity with the
 * accumulated mask. onResume clears the mask in history mode and refreshes every button.
 */
package com.priroria.framework.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;
import com.priroria.framework.buttons.AppButton;
import com.priroria.framework.helpers.StrengthHelper;

public class StrengthActivity extends GenericActivity {

    /**
     * Bit mask of the selected lifts, built by XOR in buttonListener and passed on as the
     * "SELECTED" extra.
     */
    private int selected = 0;

    private boolean showingHistory;

    View.OnClickListener buttonListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strength);

        final LinearLayout start = (LinearLayout)this.findViewById(R.id.include);
        final LinearLayout inner = (LinearLayout)start.findViewById(R.id.inner);

        // The start control stays disabled until the mask is non-zero; buttonListener re-enables
        // it.
        start.setEnabled(false);
        inner.setEnabled(false);

        showingHistory = this.getIntent().getBooleanExtra("HISTORY", false);

        buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button btn = (Button)view;
                // Tags are set from StrengthHelper constants further down, so they parse back to
                // integers here.
                int tag = Integer.parseInt(view.getTag().toString());
                // XOR toggles the bit, so a second click on the same button undoes the first; e.g.
                // tag 2 turns mask 0 into 2, and a second click turns it back to 0.
                selected = selected ^ tag;

                // An empty mask disables the start control, so the detail screen is never opened
                // with nothing selected.
                inner.setEnabled(selected != 0);

                if (showingHistory) {

                    // In history mode onResume resets the mask to 0, so the mask sent here holds
                    // just the tag of the button pressed.
                    Intent intent = new Intent(StrengthActivity.this, StrengthHistoryActivity.class);
                    intent.putExtra("SELECTED", selected);
                    startActivity(intent);

                }
                else {

                    Drawable img = getResources().getDrawable(R.drawable.checkmark);
                    // setCompoundDrawables draws using the drawable's own bounds, so they must be
                    // set (26 by 26) or the checkmark would not show.
                    img.setBounds(0, 0, 26, 26);

                    // An already-selected button is being deselected, so a null drawable removes
                    // its checkmark.
                    if (view.isSelected())
                        img = null;

                    view.setSelected(!view.isSelected());
                    btn.setCompoundDrawables(null, null, img, null);

                }

            }

        };

        // In history mode hide the start button and separator,
        // otherwise hide the header
        if (showingHistory) {

            // INVISIBLE keeps the start control's space in the layout, while the header below uses
            // GONE and gives its space up.
            start.setVisibility(View.INVISIBLE);
            LinearLayout header = (LinearLayout)this.findViewById(R.id.separator);
            header.setVisibility(View.INVISIBLE);

            TextView title = (TextView)findViewById(R.id.title);
            title.setText(this.getResources().getString(R.string.strength_title_history));
        }
        else {

            LinearLayout header = (LinearLayout)findViewById(R.id.header);
            header.setVisibility(View.GONE);
        }

        // Setup the buttons
        AppButton appButton = new AppButton(this);
        TextView text = (TextView)findViewById(R.id.text);
        text.setText(this.getResources().getString(R.string.strength_excercise_start));

        inner.setBackgroundDrawable(appButton.getBorderButtonColors());
        inner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                view.setSelected(!view.isSelected());

            }

        });

        // Check for internet connection
        View noInternetView = getLayoutInflater().inflate(R.layout.no_internet, null);
        // The offline overlay fills the content view and is shown only when the device is offline
        // at creation time.
        noInternetView.setVisibility(!getDevice().isOnline() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
        vg.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Setup other buttons
        FullButton back_squat = (FullButton)this.findViewById(R.id.back_squat);
        // Tags must be set before the buttons can be clicked, because buttonListener parses them
        // into mask bits.
        back_squat.setTag(StrengthHelper.BACK_SQUAT);
        FullButton shoulder_press = (FullButton)this.findViewById(R.id.shoulder_press);
        shoulder_press.setTag(StrengthHelper.SHOULDER_PRESS);
        FullButton dead_lift = (FullButton)this.findViewById(R.id.dead_lift);
        dead_lift.setTag(StrengthHelper.DEAD_LIFT);
        FullButton front_squat = (FullButton)this.findViewById(R.id.front_squat);
        front_squat.setTag(StrengthHelper.FRONT_SQUAT);

        back_squat.setOnClickListener(buttonListener);
        shoulder_press.setOnClickListener(buttonListener);
        dead_lift.setOnClickListener(buttonListener);
        front_squat.setOnClickListener(buttonListener);

        if (showingHistory) {

            // History mode swaps the button backgrounds for the white style.
            back_squat.setBackgroundDrawable(appButton.getWhiteButton());
            shoulder_press.setBackgroundDrawable(appButton.getWhiteButton());
            dead_lift.setBackgroundDrawable(appButton.getWhiteButton());
            front_squat.setBackgroundDrawable(appButton.getWhiteButton());

        }

        // Handle user input at start of excercise
        inner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // StrengthDetailActivity expands each set bit of this mask into one input row.
                Intent intent = new Intent(StrengthActivity.this, StrengthDetailActivity.class);
                intent.putExtra("SELECTED", selected);
                startActivity(intent);

            }

        });

    }

    @Override
    public void onResume() {

        super.onResume();

        // Clearing on return means every history lookup starts from an empty mask.
        if (showingHistory) {
            selected = 0;
        }

        // Each of the four buttons is looked up again and refreshed on every resume.
        FullButton back_squat = (FullButton)this.findViewById(R.id.back_squat);
        back_squat.refresh(this);

        FullButton shoulder_press = (FullButton)this.findViewById(R.id.shoulder_press);
        shoulder_press.refresh(this);

        FullButton dead_lift = (FullButton)this.findViewById(R.id.dead_lift);
        dead_lift.refresh(this);

        FullButton front_squat = (FullButton)this.findViewById(R.id.front_squat);
        front_squat.refresh(this);

    }

}
