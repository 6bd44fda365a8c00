/*
 * Checks the vocabulary home for user 5101. The main grid's 趣背单词 tile starts ActivityHomeWd, whose
 * grid shows three units with learned/total counts. The first unit is unlocked and opens its word
 * list with the book and unit ids, while a locked unit opens the demo pay screen. With no stored
 * book id, the home sends the user to the book choice instead.
 */
package com.quaderel.xgnyytbx.wd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.bk.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "趣背单词" home: the book's units with learned/total counts and the lock rule. */
@RunWith(RobolectricTestRunner.class)
public class WordHomeTest extends WordFlowSupport {

    @Override
    protected int userId() {
        return 5101;
    }

    @Test
    public void tileOpensUnitsFirstUnitOpensAndLockedUnitsPay() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(waitUntil(() -> texts(main).contains("趣背单词")));
        // Clicks every grid cell whose label matches, then takes the intent with waitForStarted,
        // since the start may come after the click returns.
        for (int i = 0; i < main.gridView.getChildCount(); i++) {
            if (((TextView) main.gridView.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals("趣背单词")) {
                main.gridView.getChildAt(i).performClick();
            }
        }
        Intent tile = waitForStarted();
        assertEquals(ActivityHomeWd.class.getName(), tile.getComponent().getClassName());

        ActivityHomeWd home = Robolectric.buildActivity(ActivityHomeWd.class, tile).setup().get();
        assertTrue(waitUntil(() -> home.gridView.getChildCount() == 3));
        assertTrue(texts(home).contains("新概念英语青少版共有9个词，已学0个。"));
        // Nothing is learned yet for this user, so the first unit shows 0 of its 5 words.
        assertEquals("0/5", ((TextView) home.gridView.getChildAt(0).findViewById(R.id.tv3)).getText().toString());

        View first = home.gridView.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.lock_ll).getVisibility());
        first.performClick();
        Intent list = nextStarted();
        assertEquals(ActivityWordList.class.getName(), list.getComponent().getClassName());
        assertEquals("127", list.getStringExtra("book_id"));
        assertEquals("1271", list.getStringExtra("unit_id"));

        View second = home.gridView.getChildAt(1);
        // With the stored book unbought, the second unit shows the lock and its click opens
        // payment instead of a word list.
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_ll).getVisibility());
        second.performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutABookTheBookChoiceOpens() {
        // An empty book id alone makes the home start BookActivity during setup.
        AppPrefs.setBookId(RuntimeEnvironment.getApplication(), "");
        Robolectric.buildActivity(ActivityHomeWd.class).setup();
        assertEquals(BookActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
