/*
 * Follows the word-book path from the main screen's tile through ActivityCjcHome and
 * ActivityCjcUnit to ActivityWordList, with the shared test server supplying books, units and
 * words. Started screens are seen as intents from nextStarted or waitForStarted and are built
 * separately when needed. openWordList is also where the learn and play tests start, and they rely
 * on the words it loads.
 */
package com.quaderel.xgnyytbx.cjc;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "英语常见词": word books, units and the unit's word list. */
@RunWith(RobolectricTestRunner.class)
public class CjcWordsTest extends AppTestSupport {

    /**
     * Sets the chosen-book state (page 1001, book 126, day mode), with every media file 100 ms
     * long.
     */
    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 126;
        BaseMyApplication.appSettings.nightMode = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Builds a Book with only its id and name set.
     */
    static Book book(String id, String name) {
        Book book = new Book();
        book.setId(id);
        book.setName(name);
        return book;
    }

    @Test
    public void tileOfChildrensBookOpensWordBooksAndABookOpensItsUnits() {
        Book book = book("126", "新概念英语少儿版");
        book.has_textbook = "1";
        // Book 126, with has_textbook set to 1, is saved in AppPrefs before ActivityMain is built;
        // the loop taps each grid cell labelled 英语常见词.
        AppPrefs.setBookId(BaseMyApplication.getInstance(), "126");
        AppPrefs.setBook(BaseMyApplication.getInstance(), JsonUtil.toJson(book));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < main.gridView.getChildCount(); i++) {
            if (((TextView) main.gridView.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals("英语常见词")) {
                main.gridView.getChildAt(i).performClick();
            }
        }
        // waitForStarted idles the looper for up to 10 s until the start is seen.
        assertEquals(ActivityCjcHome.class.getName(), waitForStarted().getComponent().getClassName());

        ActivityCjcHome home = Robolectric.buildActivity(ActivityCjcHome.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        // The two rows come from the server, so the list is polled; tapping row 0 makes book 301
        // current.
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        assertTrue(texts(home).contains("动物与食物"));
        assertTrue(texts(home).contains("颜色"));
        list.getChildAt(0).performClick();
        assertEquals(ActivityCjcUnit.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("301", AppData.currentBook.getId());
    }

    @Test
    public void withoutAUserTheBuiltInBooksAndTheOlderWordServiceAreUsed() {
        BaseMyApplication.appSettings.nightMode = true;
        // Nothing is saved in AppPrefs here: the home lists seven built-in books at once, with no
        // wait, and row 0 makes book 23 current.
        ActivityCjcHome home = Robolectric.buildActivity(ActivityCjcHome.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(texts(home).contains("爱学习系列"));
        list.getChildAt(0).performClick();
        assertEquals("23", AppData.currentBook.getId());

        // the word list then comes from the older word service
        ActivityWordList words = openWordList();
        assertTrue(texts(words).contains("cat"));
        assertTrue(texts(words).contains("n. 猫"));
    }

    @Test
    public void unitsOpenTheFirstUnitsWordsAndLockedUnitsThePayScreen() {
        // AppData.currentBook is set directly, as the home screen would set it; the units come
        // from the server.
        AppData.currentBook = book("301", "动物与食物");
        ActivityCjcUnit units = Robolectric.buildActivity(ActivityCjcUnit.class).setup().get();
        ListView list = units.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        assertTrue(texts(units).contains("动物与食物"));

        list.getChildAt(0).performClick();
        Intent words = nextStarted();
        assertEquals(ActivityWordList.class.getName(), words.getComponent().getClassName());
        assertEquals("301", words.getStringExtra("book_id"));
        // Row 0 passes book 301 and unit 3011 on to the word list.
        assertEquals("3011", words.getStringExtra("unit_id"));

        // Row 1 carries the lock and opens DemoPayActivity instead of the words.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.lock_ll).getVisibility());
        list.getChildAt(1).performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wordListShowsTheUnitsWordsAndItsButtonsOpenPlayLearnAndExercises() {
        ActivityWordList screen = openWordList();
        assertTrue(texts(screen).contains("cat"));
        assertTrue(texts(screen).contains("fish"));

        screen.bt1.performClick();
        assertEquals(ActivityWordOrderPlay.class.getName(), nextStarted().getComponent().getClassName());
        screen.bt2.performClick();
        Intent learn = nextStarted();
        assertEquals(Activity2Word.class.getName(), learn.getComponent().getClassName());
        assertEquals(0, learn.getIntExtra("_position", -1));
        screen.bt3.performClick();
        assertEquals(LRActivityWord.class.getName(), nextStarted().getComponent().getClassName());
        screen.listview.getChildAt(2).performClick();
        // A row tap passes its own index as _position, so row 2 gives 2, while bt2 passes 0.
        assertEquals(2, nextStarted().getIntExtra("_position", -1));
        // After these taps AppData.emptyString holds the unit's words, bird among them.
        assertTrue(AppData.emptyString.contains("bird"));
    }

    /**
     * Opens unit 3011 of book 301 and waits until all four word rows are drawn. The assertion
     * fails the calling test if the words do not arrive within 10 s.
     */
    static ActivityWordList openWordList() {
        Intent intent = new Intent().putExtra("book_id", "301").putExtra("unit_id", "3011").putExtra("unit_name", "Animals");
        ActivityWordList screen = Robolectric.buildActivity(ActivityWordList.class, intent).setup().get();
        assertTrue(waitUntil(() -> screen.listview.getChildCount() == 4));
        return screen;
    }
}
