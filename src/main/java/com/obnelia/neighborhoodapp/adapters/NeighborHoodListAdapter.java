/*
 * Binds neighborhood beans to rows that show only the name in tv_neighborhood; unlike
 * MineNeighborHoodListAdapter it shows no selection state.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;

import java.util.List;

public class NeighborHoodListAdapter extends CommonAdapter<NeighborhoodBean> {

    public NeighborHoodListAdapter(Context context, List<NeighborhoodBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, NeighborhoodBean item) {
        holder.setText(R.id.tv_neighborhood, item.getName());
    }
}
