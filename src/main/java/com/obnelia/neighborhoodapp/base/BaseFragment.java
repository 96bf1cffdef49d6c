package com.obnelia.neighborhoodapp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.neighborhoodapp.R;

/**
 * Base of the main screen's tab fragments. A subclass inflates its page in initView and fills it
 * in fillViewAndData, which runs once the page's view is part of the host activity (subclasses
 * look their views up through getActivity().findViewById).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Page name for the analytics calls in onResume and onPause. Subclasses set it in initView.
     */
    public String TAG;
    /**
     * The host activity, set in onAttach.
     */
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now the view returned by initView has been added to the activity's hierarchy.
        fillViewAndData();
    }

    /**
     * 创建页面的View
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    /**
     * 查找控件并填充数据
     */
    public abstract void fillViewAndData();

    /**
     * Sets the text of the host's title bar (R.id.tv_titlebar_context), if the host has one.
     */
    public void setTitlebarContext(String str) {
        Activity activity = mActivity != null ? mActivity : getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.tv_titlebar_context);
            if (view instanceof TextView) {
                ((TextView) view).setText(str);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ---umeng: page statistics of the fragment (activity duration tracking is off, see EApplication)
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
