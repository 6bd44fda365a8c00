/*
 * Checks taking a unit's test page by page through ExerciseSupport's helpers. The main test
 * answers the eleven pages, one per exercise type, with the first page wrong. It then checks the
 * submit's parameters, the result panel with score, time, date and per-page marks, the way to the
 * history, and a fresh set of exercises. The other tests check four things. An incomplete test is
 * not submitted. Wrong and empty answers keep their marks when a page is shown again. The score is
 * sent the same way in a German locale, and an exercise of a type without a page is dropped. A
 * submitted page also ignores later drops and keeps its shown hint.
 */
package com.quaderel.xgnyytbx.exs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data.common.AppData;
import app.core.main.dragfill.ExerciseBank;

import static com.quaderel.xgnyytbx.exs.ExerciseSupport.answer;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.drag;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.openFirstUnit;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.row;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.show;
import static com.quaderel.xgnyytbx.exs.ExerciseSupport.takeTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A unit's test: a page per exercise type, the submit with its score, time and marks, a new set. */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest extends AppTestSupport {

    @Before
    public void signedIn() {
        ExerciseSupport.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void everyPageTypeTakesAnAnswerAndTheSubmitShowsScoreTimeAndMarks() throws Exception {
        ActivityExercise test = openFirstUnit();
        // The header counts pages: the first of eleven.
        assertTrue(texts(test).contains("选择题1/11"));
        List<String> types = new ArrayList<>();
        for (ExerciseBank.ExerciseGroup.Exercise e : AppData.readerTabs) {
            types.add(e.getPrompt());
        }
        // The unit covers types 1 to 6 and 9 to 13, in this order; ExerciseSupport.answer picks
        // its moves by these values.
        assertEquals("[1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13]", types.toString());
        int submits = SERVER.posted("submitjsontest").size();

        takeTest(test, true);
        for (int i = 0; i < types.size(); i++) {
            assertTrue(AppData.readerTabs.get(i).isAnswered());
            // Every page counts as answered, but only the rightly answered ones are revealed,
            // which is all pages except page 0.
            assertEquals("page " + i, i != 0, AppData.readerTabs.get(i).isRevealed());
        }
        // The submit is posted after the result button's click returns, so the test waits for one
        // post more than it counted.
        assertTrue(waitUntil(() -> SERVER.posted("submitjsontest").size() == submits + 1));
        Map<String, String> sent = SERVER.posted("submitjsontest").get(submits);
        assertEquals("1271", sent.get("unitid"));
        // score carries one decimal and rightrate none: 10/11 = 90.9% is sent as 91.0 and 91.
        assertEquals("91.0", sent.get("score"));
        assertEquals("91", sent.get("rightrate"));
        JSONArray answers = new JSONArray(sent.get("answers"));
        assertEquals(11, answers.length());
        // Each entry holds name, value and enabled. Page 0 holds the chosen option index 1, with
        // enabled false because it was wrong. Page 6 holds its two dropped words, with enabled
        // true.
        assertEquals("1", answers.getJSONObject(0).getString("name"));
        assertEquals("1", answers.getJSONObject(0).getString("value"));
        assertFalse(answers.getJSONObject(0).getBoolean("enabled"));
        assertEquals("cat^black", answers.getJSONObject(6).getString("value"));
        assertTrue(answers.getJSONObject(6).getBoolean("enabled"));

        TextView score = test.findViewById(R.id.score_tv);
        assertTrue(waitUntil(() -> score.getText().toString().equals("91")));
        String shown = texts(test);
        // Today's date in the panel's yyyy-MM-dd form, so the check holds on whatever day the test
        // runs.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        assertTrue(shown, shown.contains("测验结果") && shown.contains("Unit1 Animals") && shown.matches("(?s).*答题用时：\\d\\d:\\d\\d\n.*")
                && shown.contains("完成时间：" + today));
        ViewGroup grid = test.findViewById(R.id.gridView_answer);
        assertEquals(11, grid.getChildCount());
        // Answer grid cells follow page order: cell 0 shows the error image, cell 1 the right one.
        assertEquals(R.mipmap.testing_submited_error_img_, background(grid.getChildAt(0)));
        assertEquals(R.mipmap.testing_submited_right_img_, background(grid.getChildAt(1)));

        test.findViewById(R.id.right_ll).performClick();
        assertEquals(ActivityTestHistory.class.getName(), nextStarted().getComponent().getClassName());

        // "重新测验" loads the unit's exercises again, and the pages start unanswered
        int lists = SERVER.posted("exerlist").size();
        test.findViewById(R.id.new_bt).performClick();
        // The wait needs both the new exerlist post and page 0 no longer answered, since the
        // reload finishes after the click returns.
        assertTrue(waitUntil(() -> SERVER.posted("exerlist").size() == lists + 1 && !AppData.readerTabs.get(0).isAnswered()));
        // The reloaded page 0 takes a right answer as the first set did: it becomes answered and
        // revealed.
        answer(show(test, 0), "1", true);
        assertTrue(AppData.readerTabs.get(0).isAnswered() && AppData.readerTabs.get(0).isRevealed());
    }

    @Test
    public void aTestWithUnansweredPagesIsNotSubmitted() throws InterruptedException {
        ActivityExercise test = openFirstUnit();
        // Only page 0 is answered; showing the last page makes continue_rl visible.
        answer(show(test, 0), "1", true);
        show(test, AppData.readerTabs.size() - 1);
        assertEquals(View.VISIBLE, test.findViewById(R.id.continue_rl).getVisibility());
        int submits = SERVER.posted("submitjsontest").size();

        test.findViewById(R.id.result_bt).performClick();
        // With pages unanswered, the tap only shows this toast and leaves the result panel
        // ll_main_answer hidden.
        assertEquals("还有题目没有完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, test.findViewById(R.id.ll_main_answer).getVisibility());
        // The pause gives a background submit time to reach the server before the count is
        // compared.
        Thread.sleep(500);
        assertEquals(submits, SERVER.posted("submitjsontest").size());
    }

    @Test
    public void wrongAndEmptyAnswersAreMarkedWrongAndStayMarkedWhenThePageComesBack() {
        ActivityExercise test = openFirstUnit();
        // type 6: two pictures swapped, the third left empty; type 9: the second blank left empty
        answer(show(test, 5), "6", false);
        answer(show(test, 6), "9", false);
        answer(show(test, 8), "11", false);
        // Empty parts stay in the stored answer: the empty third picture gives the trailing ^ of
        // dog^cat^, and the empty second blank that of cat^. The letters of page 8 are joined
        // without a separator.
        assertEquals("dog^cat^", AppData.readerTabs.get(5).getUserAnswer());
        assertEquals("cat^", AppData.readerTabs.get(6).getUserAnswer());
        assertEquals("hat", AppData.readerTabs.get(8).getUserAnswer());
        assertFalse(AppData.readerTabs.get(5).isRevealed() || AppData.readerTabs.get(6).isRevealed()
                || AppData.readerTabs.get(8).isRevealed());

        // Moving to page 0 and back shows pages 5, 6 and 8 again, so the checks below read what
        // each page draws from its stored answer.
        show(test, 0);
        View pictures = show(test, 5);
        TextView cell = row(pictures, R.id.gridView, 0).findViewById(R.id.tv);
        assertEquals("dog", cell.getText().toString());
        // A wrong word is drawn in truered.
        assertEquals(test.getResources().getColor(R.color.truered), cell.getCurrentTextColor());
        assertEquals("", ((TextView) row(pictures, R.id.gridView, 2).findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, row(pictures, R.id.gridView, 2).findViewById(R.id.tv2).getVisibility());
        View cloze = show(test, 6);
        assertEquals(View.VISIBLE, row(cloze, R.id.listview, 1).findViewById(R.id.tv3).getVisibility());
        // The empty blank shows the right word after 答案：.
        assertEquals("答案：black", ((TextView) row(cloze, R.id.listview, 1).findViewById(R.id.tv3)).getText().toString());
        View letters = show(test, 8);
        TextView blank = (TextView) ((ViewGroup) letters.findViewById(R.id.iflowlayout)).getChildAt(4);
        // The wrongly spelled word stays in its cell, coloured truered.
        assertEquals("hat", blank.getText().toString());
        assertEquals(test.getResources().getColor(R.color.truered), blank.getCurrentTextColor());
    }

    /**
     * Under a German locale the score still goes out as 91.0 with a point, so its format does not
     * follow the device locale.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aDeviceInAGermanLocaleSubmitsTheTest() {
        ActivityExercise test = openFirstUnit();
        int submits = SERVER.posted("submitjsontest").size();
        takeTest(test, true);
        assertTrue(waitUntil(() -> SERVER.posted("submitjsontest").size() == submits + 1));
        assertEquals("91.0", SERVER.posted("submitjsontest").get(submits).get("score"));
    }

    @Test
    public void anExerciseOfATypeWithoutAPageIsLeftOutAndTheTestIsSubmitted() {
        // The grid is tapped by hand so that the extra exercise can be added after the tap has
        // loaded the set and before the test screen is built.
        ExerciseUnitActivity units = Robolectric.buildActivity(ExerciseUnitActivity.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() > 0));
        grid.getChildAt(0).performClick();
        Intent intent = waitForStarted();
        // a cloze exercise (type 8), for which no page is written, second in the unit's set
        ExerciseBank.ExerciseGroup.Exercise cloze = new ExerciseBank.ExerciseGroup.Exercise();
        cloze.setPrompt("8");
        // Inserting at index 1 gives twelve exercises, one of them type 8.
        AppData.readerTabs.add(1, cloze);
        ActivityExercise test = Robolectric.buildActivity(ActivityExercise.class, intent).setup().visible().get();
        // The pager still has eleven pages, so the type 8 exercise got none.
        assertEquals(11, test.viewPager.getAdapter().getCount());
        int submits = SERVER.posted("submitjsontest").size();
        takeTest(test, false);
        assertTrue(waitUntil(() -> SERVER.posted("submitjsontest").size() == submits + 1));
        // Every page was answered rightly and the type 8 exercise is left out, so the right rate
        // is 100.
        assertEquals("100", SERVER.posted("submitjsontest").get(submits).get("rightrate"));
    }

    @Test
    public void aSubmittedPageKeepsItsAnswersAndTheShownHint() {
        ActivityExercise test = openFirstUnit();
        // a word dropped after the submit changes neither the sentence page nor the picture page
        View sentences = show(test, 4);
        drag(sentences, 0, "cat");
        sentences.findViewById(R.id.sb_bt).performClick();
        drag(sentences, 0, "dog");
        // Running the main looper lets work posted by the second drop finish before the row is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("This is a cat.", ((TextView) row(sentences, R.id.listview, 0).findViewById(R.id.tv)).getText().toString());
        View pictures = show(test, 5);
        drag(pictures, 0, "cat");
        pictures.findViewById(R.id.sb_bt).performClick();
        drag(pictures, 1, "dog");
        ShadowLooper.idleMainLooper();
        assertEquals("", ((TextView) row(pictures, R.id.gridView, 1).findViewById(R.id.tv)).getText().toString());
        // the answer shown by the submit stays when the hide of an earlier tap on "hint" falls due
        for (int i : new int[]{2, 7, 8}) {
            View page = show(test, i);
            // Pages 2, 7 and 8 are the tile pages of types 3, 10 and 11, each with the hint button
            // word_ts_bt and the hint view tish_tv.
            page.findViewById(R.id.word_ts_bt).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            answer(page, AppData.readerTabs.get(i).getPrompt(), true);
            // The idles come in two steps, so a hide that the hint tap left due runs after the
            // answer's submit has shown the hint.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("page " + i, View.VISIBLE, page.findViewById(R.id.tish_tv).getVisibility());
        }
    }

    /**
     * Resource id the answer cell's rb background was created from; HistoryReviewTest uses it too.
     */
    static int background(View cell) {
        return shadowOf(cell.findViewById(R.id.rb).getBackground()).getCreatedFromResId();
    }
}
