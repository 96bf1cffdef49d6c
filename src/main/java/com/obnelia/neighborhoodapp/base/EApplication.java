/*
 * Runs once when the app process starts. It keeps the application context in a static field for
 * code without its own Context. It then initializes, in order, Fresco image loading, the data
 * service singleton, crash handling, the photo picker, Baidu push and Umeng analytics.
 */
package com.obnelia.neighborhoodapp.base;

import android.app.Application;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lling.photopicker.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.neighborhoodapp.utils.CrashHandler;
import com.obnelia.neighborhoodapp.utils.DataServiceInstance;
import com.obnelia.neighborhoodapp.utils.Utils;

public class EApplication extends Application {

	/**
	 * Null until onCreate runs; getContext returns it.
	 */
	private static Context sContext;
	private CrashHandler crashHandler;

	@Override
	public void onCreate() {
		super.onCreate();

        sContext = getApplicationContext();
		Fresco.initialize(sContext);

		// Called only so that the singleton is created at startup.
		DataServiceInstance.getInstance();
        // error collect
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(sContext);
		//photo picker
		OtherUtils.setApplication(this);
        // push，api_key 从 Manifest 的 meta-data 中读取
        String api_key = Utils.getMetaValue(sContext, "api_key");
		// Passes the key that Utils.getMetaValue read from manifest meta-data just above.
		PushManager.startWork(getApplicationContext(),
				0,
				api_key);
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(sContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		
	}

    /**
     * Returns the application context, or null if called before onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
