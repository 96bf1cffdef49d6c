/*
 * Fills three tag container views in each row from three tag lists on TestBean, using the holder's
 * setTagContainerLayout.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.TestBean;

import java.util.List;

public class TestListAdapter extends CommonAdapter<TestBean> {
    private int operateType;

    public TestListAdapter(Context context, List<TestBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, TestBean item) {

        // tag1 takes list 1, and tag2 and tag3 take lists 21 and 22 in that order.
        holder.
                setTagContainerLayout(R.id.tag1,item.getTagList1()).
                setTagContainerLayout(R.id.tag2,item.getTagList21()).
                setTagContainerLayout(R.id.tag3,item.getTagList22());
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
