package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for rows of a single layout. Subclasses fill a row in convert.
 * bindData, clearDataList and deleteDataByID change the list given to the constructor in place,
 * so a caller holding that list sees the same rows. updateListView shows another list instead.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas != null ? datas : new ArrayList<T>();
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Fills one row.
     */
    public abstract void convert(ViewHolder holder, T item);

    /**
     * Adds the given items to the shown list, after emptying it first when clearFirst is true.
     */
    public void bindData(List<T> datas, boolean clearFirst) {
        // copy first: the given list may be the shown list itself
        List<T> added = datas != null ? new ArrayList<T>(datas) : new ArrayList<T>();
        if (clearFirst) {
            mDatas.clear();
        }
        mDatas.addAll(added);
        notifyDataSetChanged();
    }

    /**
     * Empties the shown list.
     */
    public void clearDataList() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the item at the given position of the shown list.
     */
    public void deleteDataByID(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the given list (for example a filtered one) instead of the current one.
     */
    public void updateListView(List<T> datas) {
        this.mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDatas;
    }
}
