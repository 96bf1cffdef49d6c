/*
 * The start command of the app here (README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false),
 * standing in for launching the app on a device: starts the backend stand-in, launches the manifest's launcher
 * activity (WelcomeActivity) under Robolectric, follows it to the screen it opens and prints that screen's texts.
 * Written for this project.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 1000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(welcome).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(10);
                }
            }
            if (next == null) {
                System.out.println("[start] stayed on " + welcome.getClass().getSimpleName());
                printTexts(welcome.getWindow().getDecorView());
                return;
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity reached = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[start] reached " + reached.getClass().getSimpleName());
            printTexts(reached.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Prints the texts (or, for empty fields, the hints) of the shown TextViews and Buttons. */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("[start]   " + text.getClass().getSimpleName() + ": " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[start]   " + text.getClass().getSimpleName() + " (hint): " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
