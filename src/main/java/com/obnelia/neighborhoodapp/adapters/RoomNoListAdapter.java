/*
 * Lists rooms by putting each RoomBean's house string into tv_neighborhood, the same view id that
 * the neighborhood adapters fill.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.RoomBean;

import java.util.List;

public class RoomNoListAdapter extends CommonAdapter<RoomBean> {

    public RoomNoListAdapter(Context context, List<RoomBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, RoomBean item) {
        holder.setText(R.id.tv_neighborhood, item.getHouse());
    }
}
