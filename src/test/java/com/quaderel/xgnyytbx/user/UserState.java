/*
 * Puts the app into a signed-in state for tests. It sets the device id, resets the reading options
 * on the shared AppSettings, and writes user 1001 into preferences. It then stores book 127 as
 * JSON with status "0" and returns that same AppSettings object so callers can change it further.
 */
package com.quaderel.xgnyytbx.user;

import android.content.Context;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import org.robolectric.RuntimeEnvironment;

import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import app.main.core.UserHelper.AppSettings;
import common.data.json.JsonUtil;

/** The state sign-in (97) and the book card (102) leave behind: a user id and a chosen, unpaid book. */
final class UserState {
    /**
     * USER goes into pageIndex and BOOK into curBookIndex; tests compare server posts against
     * their string forms "1001" and "127".
     */
    static final int USER = 1001;
    static final int BOOK = 127;

    private UserState() {
    }

    static AppSettings signIn() {
        Context context = RuntimeEnvironment.getApplication();
        BaseMyApplication.getInstance().deviceId = AppUtils.getDeviceUuid(context);
        // Fields are changed on the shared instance, and fields not listed here, such as fontName,
        // keep whatever value they already had.
        AppSettings user = BaseMyApplication.appSettings;
        user.pageIndex = USER;
        user.curBookIndex = BOOK;
        user.nightMode = false;
        user.autoTurn = false;
        user.sourcePath = null;
        user.authorName = null;
        user.backgroundImage = null;
        user.coverImage = null;
        AppPrefs.setUserId(context, String.valueOf(USER));
        Book book = new Book();
        book.setId(String.valueOf(BOOK));
        book.setName("新概念英语青少版 1A");
        book.setGrade("1A");
        book.setSemester("");
        book.setPrice("6800");
        book.setSale_price("2890");
        book.setStatus("0");
        AppPrefs.setBookId(context, book.getId());
        AppPrefs.setBook(context, JsonUtil.toJson(book));
        AppPrefs.setBookStatus(context, "0");
        return user;
    }
}
