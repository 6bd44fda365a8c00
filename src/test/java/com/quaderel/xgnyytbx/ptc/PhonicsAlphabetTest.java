/*
 * Drives the phonics unit list, the alphabet screen and the vowel-rule screen under Robolectric
 * after a sign-in, checking what each screen shows and which Intent a tap starts. Each flow opens
 * a screen with start and waits with waitUntil for grids that fill asynchronously. It then passes
 * the Intent captured by nextStarted to the next screen, so every step depends on the one before
 * it. The helpers row, start, tapTile and signIn come from PhoneticsTest.
 */
package com.quaderel.xgnyytbx.ptc;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.dupin.ActivityListPd;
import com.quaderel.xgnyytbx.dupin.ActivityMainPd;
import com.quaderel.xgnyytbx.mn.ActivityAeiou;
import com.quaderel.xgnyytbx.zm.MainZimuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quaderel.xgnyytbx.ptc.PhoneticsTest.row;
import static com.quaderel.xgnyytbx.ptc.PhoneticsTest.start;
import static com.quaderel.xgnyytbx.ptc.PhoneticsTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "自然拼读课堂", "英语字母入门学习" and the vowel-letter rules (book 511's units). */
@RunWith(RobolectricTestRunner.class)
public class PhonicsAlphabetTest extends AppTestSupport {

    /**
     * Runs before every test, so each one starts from the same signed-in state that
     * PhoneticsTest.signIn sets up.
     */
    @Before
    public void signedIn() {
        PhoneticsTest.signIn();
    }

    /**
     * Reads the label of a laid-out child through getChildAt, so the grid must already hold that
     * child; that is why callers first wait on getChildCount.
     */
    private static String tileText(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void phonicsTileListsUnitsAndAUnitPlaysItsWordsVideosFullScreen() {
        ActivityListPd list = start(ActivityListPd.class, tapTile("自然拼读课堂"));
        ListView units = list.findViewById(R.id.listview);
        assertTrue(texts(list).contains("Unit 1 Short a"));
        // Row 0 has its lock hidden and row 1 shows it, so only the first unit opens and tapping
        // the second leads to the pay screen.
        assertEquals(View.GONE, row(units, 0).findViewById(R.id.lock_ll).getVisibility());
        assertEquals(View.VISIBLE, row(units, 1).findViewById(R.id.lock_ll).getVisibility());
        row(units, 1).findViewById(R.id.ll).performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(units, 0).findViewById(R.id.ll).performClick();

        Intent open = nextStarted();
        assertEquals("5112", open.getStringExtra("unit_id"));
        ActivityMainPd unit = start(ActivityMainPd.class, open);
        GridView words = unit.findViewById(R.id.gridView);
        // The word grid fills asynchronously, and waiting for exactly two children also makes
        // getChildAt(1) below non-null.
        assertTrue(waitUntil(() -> words.getChildCount() == 2));
        assertEquals("hat", tileText(words, 0));
        assertEquals(View.GONE, words.getChildAt(1).findViewById(R.id.ll).getVisibility());
        // The second tile shows no lock, and tapping it makes it the current word shown in tt_tv.
        words.getChildAt(1).performClick();
        assertEquals("bag", ((TextView) unit.findViewById(R.id.tt_tv)).getText().toString());

        // The full-screen button plays the current word, so after the second tile was picked the
        // url ends in that tile's file and not the first one's.
        unit.findViewById(R.id.qp_bt).performClick();
        Intent full = nextStarted();
        assertTrue(full.getStringExtra("url").endsWith("filename=short_a2.mp4"));
        FilmPlayOnActivity player = start(FilmPlayOnActivity.class, full);
        assertTrue(texts(player).contains("bag"));
    }

    @Test
    public void alphabetTilePlaysTheLastStoredUnitsLettersFullScreen() {
        MainZimuActivity letters = start(MainZimuActivity.class, tapTile("英语字母入门学习"));
        GridView grid = letters.findViewById(R.id.gridView);
        // Both the grid and the title come from asynchronous loading, so the wait comes before any
        // check of labels or of the current letter in tt_tv.
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        assertTrue(texts(letters).contains("Unit 3 Aa Bb"));
        assertEquals("A a", tileText(grid, 0));
        assertEquals("A a", ((TextView) letters.findViewById(R.id.tt_tv)).getText().toString());

        letters.findViewById(R.id.qp_bt).performClick();
        Intent full = nextStarted();
        // The full-screen Intent carries the current letter as title and its video in url, and
        // starting FilmPlayOnActivity with it checks the player accepts these extras.
        assertEquals("A a", full.getStringExtra("title"));
        assertTrue(full.getStringExtra("url").endsWith("filename=letter_a.mp4"));
        start(FilmPlayOnActivity.class, full);
    }

    @Test
    public void vowelRulesListTheirWords() {
        // Built directly rather than from a tile; its word list loads asynchronously, so the wait
        // on one word comes before the checks on the heading and on another word.
        ActivityAeiou rules = Robolectric.buildActivity(ActivityAeiou.class).setup().get();
        assertTrue(waitUntil(() -> texts(rules).contains("bike")));
        assertTrue(texts(rules).contains("元音字母规则") && texts(rules).contains("cake"));
        // No entry carries the not-unlocked label, so every vowel rule is open to this user.
        assertTrue(texts(rules).indexOf("未解锁") < 0);
    }
}
