package com.quaderel.xgnyytbx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: the server stand-in, then WelcomeActivity under Robolectric with the main looper running.
 * Taps what a user on a fresh install taps on the way in (agree, go on, a book type, a book) and prints
 * each screen the app opens with its visible text.
 */
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).getFailureCount());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host extends AppTestSupport {
        private Activity current;
        private boolean printed;

        @Test
        public void run() throws Exception {
            current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            tap(R.id.ty_bt);                       // agree: the device logs in
            next();                                // ReloginActivity
            tap(R.id.go_bt);                       // go on without signing in
            next();                                // LoginActivity: no book chosen yet
            next();                                // BookActivity: the book types
            tapRow(R.id.listview, 0);
            next();                                // BookDetailActivity: the books of that type
            tapRow(R.id.gridView, 0);
            next();                                // LoginActivity: the chosen book
            next();                                // ActivityMain
            print();
            SERVER.stop();
        }

        /** Waits for the screen the app opens next, prints the one it leaves, and starts the new one. */
        private void next() throws Exception {
            Intent intent = waitForStarted();
            print();
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
            printed = false;
        }

        private void tap(int id) {
            print();
            TextView button = current.findViewById(id);
            System.out.println("-- tap: " + button.getText());
            button.performClick();
        }

        private void tapRow(int id, int position) {
            AbsListView list = current.findViewById(id);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
            print();
            View row = list.getAdapter().getView(position, null, list);
            System.out.println("-- tap: " + ((TextView) row.findViewById(R.id.tv)).getText());
            row.performClick();
        }

        private void print() {
            if (!printed) {
                ShadowLooper.idleMainLooper();
                System.out.println("== Screen: " + current.getClass().getName());
                System.out.print(texts(current).replaceAll("(?m)^", "   "));
                printed = true;
            }
        }
    }
}
