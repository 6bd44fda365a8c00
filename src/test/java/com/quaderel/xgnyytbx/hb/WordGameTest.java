/*
 * Drives the word-game screens for book 127 under Robolectric. The first test covers the unit
 * grid: an unlocked unit starts the matching game with book and unit ids as extras, and a locked
 * unit starts the pay screen. The second test covers the matching game itself. It finds a card's
 * partner by comparing one card's text with another card's label, then follows how a wrong pick
 * and a right pick change each card's enabled and visible state over simulated looper time. It
 * also checks that the restart button deals the cards again.
 */
package com.quaderel.xgnyytbx.hb;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.gm.ActivityGameLian;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import app.lib.common.option.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** "单词游戏": the book's game units and the matching game of a unit. */
@RunWith(RobolectricTestRunner.class)
public class WordGameTest extends AppTestSupport {

    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 127;
        // Every media source reports a 100 ms duration and no preparation delay, so any sound the
        // screens load is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void unitListOpensFirstUnitsGameAndLockedUnitsPayScreen() {
        ActivityGameUnitList list = Robolectric.buildActivity(ActivityGameUnitList.class).setup().get();
        // The test polls until the grid holds its three tiles rather than counting them straight
        // after setup.
        assertTrue(waitUntil(() -> list.gridView.getChildCount() == 3));
        assertTrue(texts(list).contains("Unit 1"));

        View first = list.gridView.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.lock_ll).getVisibility());
        first.performClick();
        Intent game = nextStarted();
        assertEquals(ActivityGameLian.class.getName(), game.getComponent().getClassName());
        assertEquals("127", game.getStringExtra("book_id"));
        // The unit id 1271 starts with the book id 127.
        assertEquals("1271", game.getStringExtra("unit_id"));

        View second = list.gridView.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_ll).getVisibility());
        second.performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongPairIsClearedARightPairHiddenAndRestartDealsAgain() {
        Intent intent = new Intent().putExtra("book_id", "127").putExtra("unit_id", "1271").putExtra("unit_name", "Unit 1 ");
        ActivityGameLian game = Robolectric.buildActivity(ActivityGameLian.class, intent).setup().get();
        // five words give three pairs: each word card and its meaning card, shuffled
        assertTrue(waitUntil(() -> game.gridView.getChildCount() == 6));
        // Card a is the one being matched. b walks forward until its label equals a's text, giving
        // a's partner. c must be neither: if the partner sits at 1, c moves to 2, otherwise c
        // stays at 1. If a had no partner, b would run past the last item and getItem would fail.
        int a = 0, b = 1, c = 1;
        while (!card(game.gridView, a).getText().equals(card(game.gridView, b).getLabel())) b++;
        if (c == b) c++;

        click(game.gridView, a, c);
        // A wrong pick marks the first card FALSE straight away.
        assertEquals(Boolean.FALSE, card(game.gridView, a).getEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second of main-looper time, the wrongly picked card's mark is back to null.
        assertNull(card(game.gridView, c).getEnabled());

        click(game.gridView, a, b);
        // A right pick marks the partner TRUE. Two seconds later both cards are hidden, and so is
        // the text view of a's tile.
        assertEquals(Boolean.TRUE, card(game.gridView, b).getEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(!card(game.gridView, a).isVisible() && !card(game.gridView, b).isVisible());
        assertEquals(View.INVISIBLE, game.gridView.getChildAt(a).findViewById(R.id.tv).getVisibility());

        // Restart deals again: once the looper drains, the first two cards are visible and
        // unmarked even though a pair had been hidden.
        game.findViewById(R.id.bt1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(card(game.gridView, 0).isVisible() && card(game.gridView, 1).isVisible());
        assertNull(card(game.gridView, 0).getEnabled());
    }

    /**
     * Taps the tile at first, then the tile at second, the way a player picks a pair.
     */
    static void click(GridView grid, int first, int second) {
        grid.getChildAt(first).performClick();
        grid.getChildAt(second).performClick();
    }

    /**
     * Reads the card from the adapter at this position rather than from the tile view, so the
     * game's state is checked directly.
     */
    static Option card(GridView grid, int position) {
        return (Option) grid.getAdapter().getItem(position);
    }
}
