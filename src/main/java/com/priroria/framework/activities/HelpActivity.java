/*
 * Shows the help text by joining every string of the manual array resource into one text view,
 * with a blank line between entries. For example, three entries give one text with two blank-line
 * gaps.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;

/**
 * The user's manual, one paragraph per entry of R.array.manual.
 */
public class HelpActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_layout);

        ((TextView) findViewById(R.id.manual)).setText(TextUtils.join("\n\n", getResources().getStringArray(R.array.manual)));
    }
}
