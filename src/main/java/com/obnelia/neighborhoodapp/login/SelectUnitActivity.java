/*
 * Builds a local list of numbered units for the chosen building, without any server call, and
 * passes the tapped unit on to room selection. findViews reads the location label, building id and
 * unit count from the intent. initData creates one bean per unit and sets the adapter and the tap
 * listener. A tap starts SelectRoomNoActivity and finishes this screen.
 */
package com.obnelia.neighborhoodapp.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.NeighborHoodListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitActivity extends BaseActivity {

    private ListView lv_unit;
    private TextView tv_location;
    private List<NeighborhoodBean> datas;
    private String building;
    private String buildingID;
    /**
     * Defaults to 0 when the extra is missing, which leaves the list empty.
     */
    private int unitCount;
    private long lastClick;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_selectunit);
        TAG = SelectUnitActivity.class.getSimpleName();
        lv_unit = (ListView) findViewById(R.id.lv_unit);
        tv_location = (TextView) findViewById(R.id.tv_location);
        datas = new ArrayList<NeighborhoodBean>();
        Intent intent = getIntent();
        if (intent != null) {
            building = intent.getStringExtra("building");
            buildingID = intent.getStringExtra("buildingID");
            unitCount = intent.getIntExtra("unitCount", 0);
            tv_location.setText(building);
        }
    }

    @Override
    protected void initData() {
        // Unit names are numbered from 1; with unitCount 3, the list shows 1单元, 2单元 and 3单元.
        for (int i = 0; i < unitCount; i++) {
            NeighborhoodBean unit = new NeighborhoodBean();
            unit.setName((i + 1) + "单元");
            datas.add(unit);
        }
        NeighborHoodListAdapter adapter_neighborhood = new NeighborHoodListAdapter(SelectUnitActivity.this, datas, R.layout.item_neighborhood);
        lv_unit.setAdapter(adapter_neighborhood);
        lv_unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The same 3000 ms guard against double taps as on the other selection screens.
                if (System.currentTimeMillis() - lastClick > 3000) {
                    lastClick = System.currentTimeMillis();
                    Intent forward = new Intent(SelectUnitActivity.this, SelectRoomNoActivity.class);
                    // The label grows by the unit name, e.g. the incoming location text plus 2单元
                    // for the second row.
                    forward.putExtra("building", tv_location.getText().toString() + datas.get(i).getName());
                    forward.putExtra("buildingID", buildingID);
                    // Position i is 0-based, so the unit number sent is i + 1, matching the names
                    // built above.
                    forward.putExtra("unitID", i + 1);
                    startActivity(forward);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("选择单元");
        btn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View view) {

    }
}
