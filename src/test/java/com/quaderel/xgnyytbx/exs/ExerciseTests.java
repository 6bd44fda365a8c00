package com.quaderel.xgnyytbx.exs;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import org.robolectric.RuntimeEnvironment;

import app.base.common.util.AppPrefs;
import common.data.json.JsonUtil;

/** What the exercise tests share: a signed-in user whose chosen book has tests, as the login leaves it. */
final class ExerciseTests {
    private ExerciseTests() {
    }

    static void signIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 127;
        Book book = new Book();
        book.setId("127");
        book.setName("新概念英语青少版");
        book.setGrade("1A");
        book.has_textbook = "1";
        book.has_exer = "1";
        AppPrefs.setUserId(RuntimeEnvironment.getApplication(), "1001");
        AppPrefs.setBookId(RuntimeEnvironment.getApplication(), "127");
        AppPrefs.setBook(RuntimeEnvironment.getApplication(), JsonUtil.toJson(book));
    }
}
