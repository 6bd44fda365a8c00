package com.quaderel.xgnyytbx.wd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.base.common.util.AppPrefs;

/**
 * What the word-flow tests share: a signed-in user who chose book 127 (no "少儿" in its name), as
 * the login leaves it, and media files that MediaPlayer can play (each one played is kept).
 */
public abstract class WordFlowSupport extends AppTestSupport {

    /** Each test class studies as its own user, so what one records does not show in another. */
    protected abstract int userId();

    protected final List<DataSource> played = new ArrayList<>();

    @Before
    public void signedInWithBook127() {
        Context app = RuntimeEnvironment.getApplication();
        BaseMyApplication.appSettings.pageIndex = userId();
        BaseMyApplication.appSettings.saveCurBookIndex(127);
        AppPrefs.setUserId(app, String.valueOf(userId()));
        AppPrefs.setBookId(app, "127");
        // as LoginActivity stores the book info (102) of book 127: not bought
        AppPrefs.setBook(app, "{\"id\":\"127\",\"name\":\"新概念英语青少版\",\"grade\":\"1A\",\"semester\":\"\","
                + "\"status\":\"0\",\"active\":false,\"has_textbook\":\"1\",\"has_diandu\":\"1\",\"has_exer\":\"1\","
                + "\"has_spoken\":\"1\",\"has_notes\":\"1\",\"has_video\":\"1\",\"has_song\":\"1\","
                + "\"has_yinbiao\":\"1\",\"has_huiben\":\"1\"}");
        AppPrefs.setBookStatus(app, "0");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** The unit's word list as the user opens it from the unit grid. */
    protected static Intent unit(String unitId) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityWordList.class)
                .putExtra("book_id", "127").putExtra("unit_id", unitId).putExtra("unit_name", "Unit 1 ");
    }

    /** A word media file as the app asks the proxy for it. */
    protected static DataSource media(String file) {
        return DataSource.toDataSource(SERVER.base() + "/media.learnapp.example/files?dir=word&filename=" + file);
    }

    /** Turns the learn pager to a page and gives that page's view. */
    protected static View page(Activity2Word pager, int position) {
        pager.viewPager.setCurrentItem(position);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Fragment fragment = ((Activity2Word.WordPagerAdapter) pager.viewPager.getAdapter()).fragments.get(position);
        return fragment.getView();
    }

    /** Taps the key whose text is given, in a flow layout of keys. */
    protected static void tapKey(View page, int layout, String text) {
        ViewGroup keys = page.findViewById(layout);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (((TextView) keys.getChildAt(i)).getText().toString().equals(text)) {
                keys.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no key " + text);
    }
}
