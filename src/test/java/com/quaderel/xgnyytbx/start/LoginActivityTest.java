/*
 * Checks three paths through LoginActivity. With a stored book it shows the book and goes on to
 * ActivityMain; without one it hands over to BookActivity; and when an update is offered it
 * downloads a file and starts the package installer. Book state lives in the static appSettings,
 * so the test that changes its fields puts them back in finally.
 */
package com.quaderel.xgnyytbx.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.bk.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.common.util.AppPrefs;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StartSupport {

    private static LoginActivity login() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void showsTheChosenBookThenOpensMain() {
        agreeAndLogIn();
        BaseMyApplication.appSettings.saveCurBookIndex(127);
        // Counting getdownloadurl posts before and after shows that no update download is asked
        // for when none is offered.
        int updates = SERVER.posted("getdownloadurl").size();
        LoginActivity login = login();
        assertTrue(waitUntil(() -> "新概念英语青少版".equals(text(login, R.id.book_tv))));
        assertTrue(login.findViewById(R.id.book_ll).isShown());
        assertEquals("127", AppPrefs.getBookId(login));
        // the stand-in's status cell is 0: the book stays unpaid
        assertEquals("0", AppPrefs.getBookStatus(login));
        // AppPrefs keeps the whole book record as JSON, so it round-trips through JsonUtil into a
        // Book whose fields can be checked.
        Book book = JsonUtil.fromJson(AppPrefs.getBook(login), Book.class);
        assertFalse(book.isActive());
        assertEquals("1", book.getHas_video());

        assertEquals(ActivityMain.class.getName(), started(waitForStarted()));
        assertEquals(updates, SERVER.posted("getdownloadurl").size());
    }

    @Test
    public void withoutABookItOpensTheBookChoice() {
        agreeAndLogIn();
        LoginActivity login = login();
        // No curBookIndex was saved in this test, so LoginActivity starts BookActivity and
        // finishes itself.
        assertEquals(BookActivity.class.getName(), started(nextStarted()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void anOfferedUpdateIsDownloadedLocallyAndHandedToTheInstaller() {
        agreeAndLogIn();
        BaseMyApplication.appSettings.saveCurBookIndex(127);
        BaseMyApplication.appSettings.fontSize = 1; // the login reply's update type and file name
        BaseMyApplication.appSettings.bookName = "update.apk";
        try {
            login();
            // The update prompt appears only after the login reply arrives, so the test waits for
            // a visible AlertDialog before pressing its positive button.
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = waitForStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer gets a content URI from the app's FileProvider under download/, named
            // after the file set in bookName.
            assertEquals("content://com.quaderel.xgnyytbx.fileprovider/download/update.apk", install.getData().toString());
        } finally {
            // appSettings is static and outlives this test, so both fields go back to 0 and empty
            // even when an assertion fails.
            BaseMyApplication.appSettings.fontSize = 0;
            BaseMyApplication.appSettings.bookName = "";
        }
    }
}
