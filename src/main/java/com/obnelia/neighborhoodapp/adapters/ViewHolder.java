package com.obnelia.neighborhoodapp.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import co.lujun.androidtagview.TagContainerLayout;

/**
 * Holds the views of one row of a CommonAdapter. The holder is kept as the row view's tag, so a
 * recycled row finds its views again without searching.
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<View>();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.mConvertView.setTag(this);
    }

    /**
     * Returns the holder of a recycled row, or inflates a new row with its holder.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * Finds a view of the row by id (null when the row has none).
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        if (tv != null) {
            tv.setText(text);
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        if (iv != null) {
            iv.setImageResource(resId);
        }
        return this;
    }

    /**
     * Loads a picture from its URL into a Fresco SimpleDraweeView.
     */
    public ViewHolder setFrescoImageResourceFromUrl(int viewId, String url) {
        SimpleDraweeView draweeView = getView(viewId);
        if (draweeView != null) {
            if (TextUtils.isEmpty(url)) {
                draweeView.setImageURI((Uri) null);
            } else {
                draweeView.setImageURI(Uri.parse(url));
            }
        }
        return this;
    }

    public ViewHolder setTagContainerLayout(int viewId, List<String> tags) {
        TagContainerLayout tagContainerLayout = getView(viewId);
        if (tagContainerLayout != null && tags != null) {
            tagContainerLayout.setTags(tags);
        }
        return this;
    }
}
