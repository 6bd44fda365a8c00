package com.quaderel.xgnyytbx.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.WelcomeActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The first steps of the start chain, as a user on a fresh install takes them. */
abstract class StartSupport extends AppTestSupport {

    /** Taps "agree" on the welcome screen; the device logs in. Returns the screen the app opens next. */
    static Intent agreeAndLogIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.ty_bt).performClick();
        return waitForStarted();
    }

    /** After the login, with the given book chosen (as the book choice stores it): LoginActivity leads to ActivityMain. */
    static ActivityMain mainWithBook(int bookId) {
        agreeAndLogIn();
        BaseMyApplication.appSettings.saveCurBookIndex(bookId);
        start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Intent main = waitForStarted();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        return start(ActivityMain.class, main);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
