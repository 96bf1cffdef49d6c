/*
 * Builds the main screen: a title bar over three tab pages (message, services, mine) that share
 * one container, R.id.main_content. selectTab creates each page's fragment the first time its tab
 * is chosen. After that it only hides and shows the fragments, so each page keeps its view and
 * state. The title text and the tab colours follow the selected index. onCreate stores the support
 * fragment manager in DataServiceInstance before the first tab is shown, and onResume and onPause
 * report to Umeng analytics.
 */
package com.obnelia.neighborhoodapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.neighborhoodapp.message.MessageFragment;
import com.obnelia.neighborhoodapp.mine.MineFragment;
import com.obnelia.neighborhoodapp.services.ServicesFragment;
import com.obnelia.neighborhoodapp.utils.DataServiceInstance;

/**
 * 主页面：标题栏 + 消息/服务/我的 三个标签页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The index is shared with tabs and fragments: 0 message, 1 services, 2 mine. Each title is
     * both the fragment's argument and the title bar text.
     */
    private static final String[] TITLES = new String[]{"消息", "服务", "我的"};
    private TextView tv_titlebar_context;
    private TextView[] tabs;
    /**
     * An entry stays null until its tab is first selected, and the length must match TITLES and
     * tabs.
     */
    private Fragment[] fragments = new Fragment[3];
    /**
     * -1 means nothing is shown yet, so the first selectTab has no page to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        DataServiceInstance.getInstance().setMyFragmentManager(getSupportFragmentManager());
        tv_titlebar_context = (TextView) findViewById(R.id.tv_titlebar_context);
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        findViewById(R.id.imgBtn_titlebar_left).setVisibility(View.INVISIBLE);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_msg),
                (TextView) findViewById(R.id.tab_services), (TextView) findViewById(R.id.tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_msg:
                selectTab(0);
                break;
            case R.id.tab_services:
                selectTab(1);
                break;
            case R.id.tab_mine:
                selectTab(2);
                break;
        }
    }

    private void selectTab(int index) {
        // Choosing the tab that is already shown does nothing: no empty transaction and no
        // recolouring.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            // The old page is hidden, not removed, so its view and state survive for the next
            // show.
            ft.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            if (index == 0) {
                fragments[index] = MessageFragment.newInstance(TITLES[index]);
            } else if (index == 1) {
                fragments[index] = ServicesFragment.newInstance(TITLES[index]);
            } else {
                fragments[index] = MineFragment.newInstance(TITLES[index]);
            }
            // Example: from the message tab (current 0), a first tap on services hides fragment 0
            // and adds a new ServicesFragment. A later tap on message only shows fragment 0 again.
            ft.add(R.id.main_content, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commit();
        // current changes at once, even though commit only schedules the transaction, so a quick
        // second tap on the same tab is ignored.
        current = index;
        tv_titlebar_context.setText(TITLES[index]);
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab is orange and the other two are grey.
            tabs[i].setTextColor(i == index ? Color.parseColor("#ff5a00") : Color.parseColor("#666666"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
