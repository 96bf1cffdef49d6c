package com.obnelia.neighborhoodapp.defined;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obnelia.neighborhoodapp.R;

/**
 * ListView of the notice page: no header, data row n is at position n. Scrolling to the end and
 * coming to rest shows the footer "加载中..." (not clickable) and calls OnLoadListener.onLoad;
 * loadComplete hides it. PaginationListView adds a header row to it.
 */
public class MsgPageListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private View mFooterContent;
    private boolean isLoading;
    private OnLoadListener mOnLoadListener;

    public MsgPageListView(Context context) {
        super(context);
        init(context);
    }

    public MsgPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgPageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.defined_list_footer, this, false);
        mFooterContent = footer.findViewById(R.id.ll_defined_footer);
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

    /**
     * Ends a load started by the footer and hides the footer.
     */
    public void loadComplete() {
        isLoading = false;
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && mOnLoadListener != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
            isLoading = true;
            mFooterContent.setVisibility(View.VISIBLE);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
