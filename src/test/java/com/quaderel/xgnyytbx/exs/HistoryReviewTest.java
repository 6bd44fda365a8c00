/*
 * Checks the test history and the read-only review of a past test. Before each test the first
 * unit's test is taken with its first page answered wrongly and the rest rightly, and the
 * parameters of that single submit are kept. The history list then shows that result. A tap passes
 * its unit id, answers and time to the review through AppData.searchResult. The review rebuilds
 * every page, the per-page marks and the result panel from those stored values.
 */
package com.quaderel.xgnyytbx.exs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import app.data.common.AppData;

import static com.quaderel.xgnyytbx.exs.ExerciseSupport.openFirstUnit;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.row;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.takeTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "刷题记录": the unit's past results from what the submit recorded, and the review of one of them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryReviewTest extends AppTestSupport {
    /**
     * Parameters of the submit made in setup, compared with what the history row hands to the
     * review.
     */
    private Map<String, String> sent;

    @Before
    public void aTestWasTaken() {
        ExerciseSupport.signIn();
        // Every media source reports a 100 ms duration and no preparation delay, so pages that
        // play sound prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityExercise test = openFirstUnit();
        // The submit is posted after the click returns, so the count taken here lets the wait find
        // exactly the one new post.
        int submits = SERVER.posted("submitjsontest").size();
        takeTest(test, true);
        assertTrue(waitUntil(() -> SERVER.posted("submitjsontest").size() == submits + 1));
        sent = SERVER.posted("submitjsontest").get(submits);
    }

    @Test
    public void historyListsTheRecordedResultNewestFirstAndOpensItsReview() {
        ActivityTestHistory history = Robolectric.buildActivity(ActivityTestHistory.class, new Intent()).setup().get();
        ListView list = history.findViewById(R.id.listview_result);
        assertTrue(waitUntil(() -> list.getChildCount() > 0));
        View newest = list.getChildAt(0);
        String date = ((TextView) newest.findViewById(R.id.tv)).getText().toString();
        // Minute precision, 16 characters in yyyy-MM-dd HH:mm form.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Ten of eleven pages right gives 10/11 = 90.9%, shown as 91.
        assertEquals("91", ((TextView) newest.findViewById(R.id.tv2)).getText().toString());

        newest.performClick();
        assertEquals(ActivityExercise2.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1271", AppData.searchResult.getUrl());
        assertEquals(sent.get("answers"), AppData.searchResult.getImagePath());
        assertEquals(sent.get("usetimes"), AppData.searchResult.getDescription());
    }

    @Test
    public void reviewShowsTheStoredAnswersOnEveryPageWithScoreTimeAndDate() {
        ActivityTestHistory history = Robolectric.buildActivity(ActivityTestHistory.class, new Intent()).setup().get();
        ListView list = history.findViewById(R.id.listview_result);
        assertTrue(waitUntil(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        // The subtitle starts with the finish time; its first 16 characters (yyyy-MM-dd HH:mm)
        // must reappear after 完成时间 in the result panel.
        String date = AppData.searchResult.getSubtitle().substring(0, 16);

        ActivityExercise2 review = Robolectric.buildActivity(ActivityExercise2.class, nextStarted()).setup().visible().get();
        TextView score = review.findViewById(R.id.score_tv);
        assertTrue(waitUntil(() -> score.getText().toString().equals("91")));
        assertTrue(texts(review).contains("选择题1/11"));
        assertEquals(11, AppData.bookmarkTabs.size());
        // Stored answers per page, parts joined by ^. Pages 0, 1 and 3 hold the index of the
        // chosen option: 1 for the wrong first choice, 0 for the right choice on page 3.
        String[] stored = {"1", "1", "I^have^a^cat", "0", "cat^dog", "cat^dog^bird", "cat^black", "I^have^a^cat", "cat",
                "These^are^cats", "is^dog"};
        for (int i = 0; i < stored.length; i++) {
            assertTrue(AppData.bookmarkTabs.get(i).isAnswered());
            assertEquals(stored[i], AppData.bookmarkTabs.get(i).getUserAnswer());
            // Only page 0, the one answered wrongly, is not revealed.
            assertEquals("page " + i, i != 0, AppData.bookmarkTabs.get(i).isRevealed());
        }

        // the first page shows the wrong choice; the drag page shows the dropped words
        View first = page(review, 0);
        // The wrong choice was row 1, and its icon is the error mipmap.
        assertEquals(R.mipmap.error, icon(row(first, R.id.listview, 1)));
        review.viewPager.setCurrentItem(5);
        // The page's view exists only once the pager has moved there, so the test waits for it
        // before reading the cells.
        waitUntil(() -> page(review, 5) != null);
        View pictures = page(review, 5);
        assertEquals("bird", ((TextView) row(pictures, R.id.gridView, 2).findViewById(R.id.tv)).getText().toString());

        // "交卷" shows the stored result over the pages
        review.findViewById(R.id.result_bt).performClick();
        ShadowLooper.idleMainLooper();
        String shown = texts(review);
        assertTrue(shown, shown.contains("测验结果") && shown.contains("91") && shown.matches("(?s).*答题用时：\\d\\d:\\d\\d\n.*")
                && shown.contains("完成时间：" + date));
        ViewGroup grid = review.findViewById(R.id.gridView_answer);
        // Cell 0 of the answer grid stands for page 0, the wrong one; cell 10 is the last page,
        // which was answered rightly.
        assertEquals(R.mipmap.testing_submited_error_img_, TakeTestTest.background(grid.getChildAt(0)));
        assertEquals(R.mipmap.testing_submited_right_img_, TakeTestTest.background(grid.getChildAt(10)));
    }

    /**
     * Resource id the option row's image was created from, which tells the right and wrong marks
     * apart.
     */
    static int icon(View optionRow) {
        return shadowOf(((ImageView) optionRow.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * View of review page i, read from the pager adapter's fragments; it is null until the pager
     * has made that page.
     */
    static View page(ActivityExercise2 review, int i) {
        return ((ActivityExercise2.ExercisePagerAdapter) review.viewPager.getAdapter()).fragments.get(i).getView();
    }
}
