package xiao.com.speechgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: runs the app under Robolectric as Android would. Robolectric has
 * already created the manifest's Application; this starts the launcher activity, lets it hand
 * over, and prints each screen that comes up with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub server is started before any screen comes up, so the app's network calls have
        // something to reach.
        stubs.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        TestSupport.awaitSeeded(app);
        System.out.println("Database seeded");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most two screens are shown: the launcher and the one it hands over to. The loop stops
        // early when no further activity is started.
        for (int screen = 0; intent != null && screen < 2; screen++) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A class named in the manifest but not yet compiled ends the run with a note
                // instead of an error.
                System.out.println("Not built yet: " + intent.getComponent().getClassName());
                return;
            }
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("Screen: " + cls.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // The real-time pause gives background threads time to post to the main looper, and
            // idle() then runs what they posted.
            Thread.sleep(1500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // Only non-empty TextViews that are shown get printed. Groups are walked recursively.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
