/*
 * Binds each contact bean to a row, with its name in tv_department and its phone in tv_phone;
 * beyond CommonAdapter it keeps no state.
 */
package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.ContactListBean;

import java.util.List;

public class ContactPropertyListAdapter extends CommonAdapter<ContactListBean> {
    public ContactPropertyListAdapter(Context context, List<ContactListBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ContactListBean item) {
        holder.setText(R.id.tv_department,item.getName()).
                setText(R.id.tv_phone,item.getPhone());
    }
}
