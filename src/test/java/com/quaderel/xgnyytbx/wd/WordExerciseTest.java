/*
 * Runs the word exercise screen as user 5106 on unit 1271 of book 127. One test selects a single
 * word in the list, starts exercises from it, then checks the page count, the title and the
 * marking of a wrong picture answer. The other test edits the word data held in
 * AppData.emptyString before the screen opens, so an item with an unknown hint gets no page.
 */
package com.quaderel.xgnyytbx.wd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.data.model.WordEntry;
import app.data.common.AppData;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "练习": the exercise pages of the selected words only, and a wrong answer among them. */
@RunWith(RobolectricTestRunner.class)
public class WordExerciseTest extends WordFlowSupport {

    @Override
    protected int userId() {
        return 5106;
    }

    @Test
    public void exercisesOfTheSelectedWordsOnlyAndAWrongAnswerIsMarked() {
        // Five rows means the unit's words have loaded; the same wait is repeated after right_tv
        // is tapped and before a row is picked.
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        // pick dog only
        list.right_tv.performClick();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.listview.getChildAt(1).performClick();
        list.xc_bt.performClick();
        list.bt3.performClick();
        ActivityExercise exercises = Robolectric.buildActivity(ActivityExercise.class, nextStarted()).setup().get();
        // Running 600 ms of main-looper time lets delayed posts finish before the pager is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        // dog's six items, no detail, read or spell page
        assertEquals(6, exercises.viewPager.getAdapter().getCount());
        assertTrue(texts(exercises).contains("单词练习1/1"));
        assertTrue(!texts(exercises).contains("单词趣背") && !texts(exercises).contains("单词发音"));

        // hint 2: pick the picture for "Is that your _?_?"; a wrong picture turns red, the right one green
        exercises.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Page 1 is dog's second exercise item, and its question text holds the _?_ blank.
        View page = ((Fragment) ((ActivityExercise.ExercisePagerAdapter) exercises.viewPager.getAdapter()).fragments.get(1)).getView();
        assertTrue(((TextView) page.findViewById(R.id.tv2)).getText().toString().contains("_?_"));
        ViewGroup pictures = page.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> pictures.getChildCount() == 3));
        // options are cat, dog, bird with dog moved to its answer slot: any slot but the answer is wrong
        int answer = 10012 % 3;
        int wrong = (answer + 1) % 3;
        pictures.getChildAt(wrong).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xffd83b36, ((android.graphics.drawable.ColorDrawable) pictures.getChildAt(wrong).getBackground()).getColor());
        assertEquals(0xff008000, ((android.graphics.drawable.ColorDrawable) pictures.getChildAt(answer).getBackground()).getColor());
        // After the wrong tap, the question text shows dog in place of the blank.
        assertTrue(((TextView) page.findViewById(R.id.tv2)).getText().toString().contains("dog"));
    }

    @Test
    public void anExerciseOfAnUnknownKindGetsNoPage() {
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.bt3.performClick();
        // The word list handed over by the list screen sits in AppData.emptyString. The test
        // counts all its items, gives the first word's first item hint "7", and writes the JSON
        // back before the exercise screen reads it.
        List<WordEntry> words = JsonUtil.parseList(AppData.emptyString, WordEntry.class);
        int items = 0;
        for (WordEntry word : words) {
            items += word.getItems().size();
        }
        words.get(0).getItems().get(0).setHint("7");
        AppData.emptyString = JsonUtil.toJson(words);
        ActivityExercise exercises = Robolectric.buildActivity(ActivityExercise.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Every item but the altered one gets a page, hence items - 1.
        assertEquals(items - 1, exercises.viewPager.getAdapter().getCount());
        assertTrue(texts(exercises).contains("单词练习1/"));
    }
}
