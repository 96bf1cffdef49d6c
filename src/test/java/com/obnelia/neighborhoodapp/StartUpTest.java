/*
 * Robolectric start-up checks. The WelcomeActivity, once built through setup (create, start,
 * resume, visible), holds one animated view as its content. Every activity the package manager
 * lists for the app's package gets through the same setup and has a decor view.
 */
package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.obnelia.neighborhoodapp.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void welcomeShowsItsSplash() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(1, ((android.view.ViewGroup) content).getChildCount());
        // getAnimation is non-null only while an animation is set on that view, so the splash must
        // have started one by the end of setup.
        assertNotNull(((android.view.ViewGroup) content).getChildAt(0).getAnimation());
    }

    @Test
    public void everyManifestActivityCreatesAndResumes() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.obnelia.neighborhoodapp", PackageManager.GET_ACTIVITIES);
        // More than 30 entries are required so that an empty or short activity list cannot pass
        // the loop below with nothing tested.
        assertTrue(info.activities.length > 30);
        for (ActivityInfo a : info.activities) {
            Class<? extends Activity> type = Class.forName(a.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            assertNotNull(a.name, activity.getWindow().getDecorView());
        }
    }
}
