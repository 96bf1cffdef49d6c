/*
 * Lists neighborhood names with a selection marker. convert reads the bean's checked flag on every
 * bind and copies it into the ImageButton's activated state, so the marker's drawable state
 * follows the bean.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;
import android.widget.ImageButton;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;

import java.util.HashMap;
import java.util.List;

public class MineNeighborHoodListAdapter extends CommonAdapter<NeighborhoodBean> {
    Context mContext;
    List<NeighborhoodBean> mDatas;
    /**
     * Static, so one map is shared by every instance of this adapter.
     */
    public static HashMap<Integer,Boolean> isSelected;//存放每个item的选中状态

    public MineNeighborHoodListAdapter(Context context, List<NeighborhoodBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext=context;
        mDatas=datas;
    }

    @Override
    public void convert(ViewHolder holder, NeighborhoodBean item) {
        holder.setText(R.id.tv_neighborhood, item.getName());
        ImageButton button=(ImageButton)holder.getView(R.id.cb_neighborhood);
        // Both branches set the state, so a row always matches its current bean and never keeps
        // the state of a previous one.
        if (item.isChecked()){
            button.setActivated(true);
        }
        else{
            button.setActivated(false);
        }

    }


}
