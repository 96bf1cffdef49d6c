/*
 * Binds service entries: each row shows the bean's title and description, its own icon drawable id
 * and a shared arrows drawable, set in one chain of holder setters.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.ServicesBean;

import java.util.List;

public class ServicesListAdapter extends CommonAdapter<ServicesBean> {
    public ServicesListAdapter(Context context, List<ServicesBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ServicesBean item) {
        holder.setText(R.id.tv_services_repair,item.getTitle()).
                setText(R.id.tv_services_repair_desp,item.getDesp()).
                setImageResource(R.id.img_services_repair,item.getDrawID()).
                setImageResource(R.id.img_service_arrow,R.drawable.arrows);

    }
}
