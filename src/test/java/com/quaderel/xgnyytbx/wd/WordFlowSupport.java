package com.quaderel.xgnyytbx.wd;

import android.content.Context;
import android.content.Intent;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.base.common.util.AppPrefs;

/**
 * What the word-flow tests share: a signed-in user who chose book 127 (no "少儿" in its name), as
 * the login leaves it, and media files that MediaPlayer can play.
 */
public abstract class WordFlowSupport extends AppTestSupport {

    /** Each test class studies as its own user, so what one records does not show in another. */
    protected abstract int userId();

    @Before
    public void signedInWithBook127() {
        Context app = RuntimeEnvironment.getApplication();
        BaseMyApplication.appSettings.pageIndex = userId();
        BaseMyApplication.appSettings.curBookIndex = 127;
        BaseMyApplication.m_User.m_CurBookid = 127;
        AppPrefs.setUserId(app, String.valueOf(userId()));
        AppPrefs.setBookId(app, "127");
        // as LoginActivity stores the book info (102) of book 127: not bought
        AppPrefs.setBook(app, "{\"id\":\"127\",\"name\":\"新概念英语青少版 1A\",\"grade\":\"1A\",\"semester\":\"\","
                + "\"status\":\"0\",\"active\":false,\"has_textbook\":\"1\",\"has_diandu\":\"1\",\"has_exer\":\"1\","
                + "\"has_spoken\":\"1\",\"has_notes\":\"1\",\"has_video\":\"1\",\"has_song\":\"1\","
                + "\"has_yinbiao\":\"1\",\"has_huiben\":\"1\"}");
        AppPrefs.setBookStatus(app, "0");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The unit's word list as the user opens it from the unit grid. */
    protected static Intent unit(String unitId) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityWordList.class)
                .putExtra("book_id", "127").putExtra("unit_id", unitId).putExtra("unit_name", "Unit 1 ");
    }
}
