/*
 * Hosts RewardChartFragment as the whole content view, passing it the "id" string extra from the
 * launching intent.
 */
package com.calbenor.android.ui.ugc.reward;

import android.os.Bundle;

import com.calbenor.android.base.common.BaseFragmentActivity;

public class RewardChartActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content,
                        RewardChartFragment.newInstance(getIntent().getStringExtra("id")))
                .commit();
    }
}
