package com.obnelia.neighborhoodapp.defined;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.R;

/**
 * MsgPageListView with one header row (pull down to refresh) above its footer (load more). The header
 * takes position 0, so data row n is at position n + 1 in item click callbacks.
 * Scrolling to the end and coming to rest shows the footer "加载中..." and calls
 * OnLoadListener.onLoad; loadComplete hides it. Pulling the header down past its height and
 * releasing calls OnRefreshListener.onRefresh; refreshComplete hides the header again.
 */
public class PaginationListView extends MsgPageListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;

    private boolean isRefreshing;
    private boolean mReleaseToRefresh;
    private float mDownY = -1;

    private OnRefreshListener mOnRefreshListener;

    public PaginationListView(Context context) {
        super(context);
        init(context);
    }

    public PaginationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaginationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = inflater.inflate(R.layout.defined_list_header, this, false);
        mHeaderText = (TextView) mHeader.findViewById(R.id.tv_defined_header);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pb_defined_header);
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderTopPadding(-mHeaderHeight);
        // the header is not a data row: no item clicks on it
        addHeaderView(mHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    /**
     * Ends a refresh started by the header and hides the header.
     */
    public void refreshComplete() {
        isRefreshing = false;
        mReleaseToRefresh = false;
        mHeaderText.setText("下拉刷新");
        mHeaderProgress.setVisibility(View.GONE);
        setHeaderTopPadding(-mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing || mOnRefreshListener == null) {
                    break;
                }
                if (mDownY < 0) {
                    if (isAtTop()) {
                        mDownY = ev.getY();
                    }
                    break;
                }
                int pull = (int) ((ev.getY() - mDownY) / 2);
                if (pull > 0 && getFirstVisiblePosition() == 0) {
                    setHeaderTopPadding(pull - mHeaderHeight);
                    mReleaseToRefresh = pull > mHeaderHeight;
                    mHeaderText.setText(mReleaseToRefresh ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (!isRefreshing) {
                    if (mReleaseToRefresh && mOnRefreshListener != null) {
                        isRefreshing = true;
                        mReleaseToRefresh = false;
                        setHeaderTopPadding(0);
                        mHeaderText.setText("正在刷新...");
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        mOnRefreshListener.onRefresh();
                    } else {
                        setHeaderTopPadding(-mHeaderHeight);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setHeaderTopPadding(int top) {
        mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
    }
}
