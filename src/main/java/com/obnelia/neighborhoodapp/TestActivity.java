/*
 * A screen on BaseActivity whose only effect is setting activity_test as its content in findViews;
 * the data, view, listener and click hooks are empty overrides.
 */
package com.obnelia.neighborhoodapp;

import android.view.View;

import com.obnelia.neighborhoodapp.base.BaseActivity;

public class TestActivity extends BaseActivity {

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_test);
    }
}
