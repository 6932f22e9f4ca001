package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;

/**
 * The one-time help shown on the first training detail; confirming marks it as seen.
 */
public class ModalActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_help);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setInt("HELP_SEEN", 1);
                finish();
            }
        });
    }
}
