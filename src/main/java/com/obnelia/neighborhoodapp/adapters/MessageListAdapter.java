/*
 * Fills message rows from MSGBean: the date comes from the long time through Utils.longToDate,
 * then the title, summary and project name, and a cover image loaded from the item's URL by the
 * holder's Fresco helper. The calls chain because each holder setter returns the holder.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.MSGBean;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.List;

public class MessageListAdapter extends CommonAdapter<MSGBean> {

    public MessageListAdapter(Context context, List<MSGBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MSGBean item) {

        holder.setText(R.id.tv_msgDate, Utils.longToDate(item.getTime())).
                setText(R.id.tv_msgTitle,item.getTitle()).setText(R.id.tv_summary,item.getSummary()).
                setText(R.id.tv_neighborhood_name,item.getProjectName()).
                setFrescoImageResourceFromUrl(R.id.frsco_coverImage,item.getImage());
    }
}
