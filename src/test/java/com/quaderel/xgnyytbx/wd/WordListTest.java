/*
 * Opens the word list of unit "1271" under Robolectric and, once its five rows are drawn, checks
 * the row texts, the trophy tab counts and the trophy help overlay. It then checks which screen
 * each button and row tap starts, and what it hands on. The handed-on words are read back by
 * parsing AppData.emptyString as WordEntry JSON. Picking mode narrows the list to the tapped rows,
 * so learning then starts at position 0 of that shorter list.
 */
package com.quaderel.xgnyytbx.wd;

import android.content.Intent;
import android.view.View;

import com.quaderel.xgnyytbx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.core.data.model.WordEntry;
import app.data.common.AppData;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A unit's word list: trophy tabs, help overlay, multi-select and the three buttons. */
@RunWith(RobolectricTestRunner.class)
public class WordListTest extends WordFlowSupport {

    @Override
    protected int userId() {
        return 5102;
    }

    @Test
    public void listShowsWordsTabsAndHelpAndItsButtonsHandTheWordsOn() {
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        String screen = texts(list);
        assertTrue(screen.contains("cat") && screen.contains("/kæt/") && screen.contains("n. 猫"));
        // Five words and no trophies yet, so every word is counted under the zero-trophy tab.
        assertTrue(screen.contains("全部5") && screen.contains("零奖杯5") && screen.contains("单奖杯0") && screen.contains("双奖杯0"));
        // the trophy help opens by itself the first time
        assertEquals(View.VISIBLE, list.findViewById(R.id.jiangbei_rl).getVisibility());
        list.findViewById(R.id.close_bt).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.jiangbei_rl).getVisibility());

        list.bt1.performClick();
        assertEquals(ActivityWordOPlay.class.getName(), nextStarted().getComponent().getClassName());
        // Play in order was handed the whole unit: all five words.
        assertEquals(5, words().size());
        list.bt3.performClick();
        assertEquals(ActivityExercise.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("27", AppData.currentText);

        // a row tap learns from that word
        list.listview.getChildAt(1).performClick();
        Intent learn = nextStarted();
        assertEquals(Activity2Word.class.getName(), learn.getComponent().getClassName());
        assertEquals(1, learn.getIntExtra("_position", -1));

        // pick two words: only they are learned
        list.right_tv.performClick();
        assertEquals("取消", list.right_tv.getText().toString());
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.listview.getChildAt(0).performClick();
        list.listview.getChildAt(2).performClick();
        list.xc_bt.performClick();
        // Confirming the picks redraws the list with only the two tapped rows.
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 2));
        list.bt2.performClick();
        learn = nextStarted();
        assertEquals(Activity2Word.class.getName(), learn.getComponent().getClassName());
        assertEquals(0, learn.getIntExtra("_position", -1));
        List<WordEntry> picked = words();
        // The handed-on list keeps the tapped rows' order: row 0 is cat and row 2 is bird.
        assertEquals("cat", picked.get(0).getKind());
        assertEquals("bird", picked.get(1).getKind());
    }

    /**
     * Re-parses the shared word list on each call, so it shows what the most recently started
     * screen was given.
     */
    private static List<WordEntry> words() {
        return JsonUtil.parseList(AppData.emptyString, WordEntry.class);
    }
}
