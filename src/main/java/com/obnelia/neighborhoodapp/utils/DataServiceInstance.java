/*
 * Lazily created singleton holding one FragmentManager for the app to share. getInstance builds
 * the instance on its first call, and getMyFragmentManager returns null until setMyFragmentManager
 * has stored one.
 */
package com.obnelia.neighborhoodapp.utils;

import android.support.v4.app.FragmentManager;

//单例设计
public class DataServiceInstance {
    private static DataServiceInstance instance=null;

    private FragmentManager mFragmentManager;
    private DataServiceInstance()
    {

    }

    public static DataServiceInstance getInstance()
    {
        if (instance==null)
        {
            instance = new DataServiceInstance();
        }
        return instance;
    }

    public FragmentManager getMyFragmentManager()
    {
        return mFragmentManager;
    }
    public void setMyFragmentManager(FragmentManager mFragmentManager)
    {
        this.mFragmentManager= mFragmentManager;
    }
}
