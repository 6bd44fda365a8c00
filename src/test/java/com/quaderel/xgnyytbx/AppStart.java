package com.quaderel.xgnyytbx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the server stand-in, then WelcomeActivity under Robolectric with the main looper running.
 * Taps what a user taps on the way in ("agree") and prints each screen the app opens with its visible text.
 */
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).getFailureCount());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host extends AppTestSupport {
        @Test
        public void run() throws Exception {
            Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            print(current);
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                waitUntil(() -> true);
                View agree = current.findViewById(R.id.ty_bt);
                if (current instanceof WelcomeActivity && agree != null && agree.isShown()) {
                    System.out.println("-- tap: " + ((TextView) agree).getText());
                    agree.performClick();
                }
                Intent next = nextStarted();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(cls, next).setup().get();
                    print(current);
                }
            }
            SERVER.stop();
        }

        private static void print(Activity activity) {
            System.out.println("== Screen: " + activity.getClass().getName());
            System.out.print(texts(activity).replaceAll("(?m)^", "   "));
        }
    }
}
