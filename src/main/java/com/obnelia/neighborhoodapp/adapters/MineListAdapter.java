/*
 * Renders rows in which each MineBean supplies the description text and the drawable resource id
 * for its icon, while every row gets the same arrows drawable.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.MineBean;

import java.util.List;

public class MineListAdapter extends CommonAdapter<MineBean> {
    public MineListAdapter(Context context,List<MineBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MineBean item) {
        holder.setText(R.id.tv_mine_desp, item.getDesp()).
                setImageResource(R.id.img_mine_show,item.getDrawID()).
                setImageResource(R.id.img_mine_arrow,R.drawable.arrows);



    }

}
