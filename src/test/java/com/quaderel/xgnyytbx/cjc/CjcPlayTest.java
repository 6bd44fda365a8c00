/*
 * Checks ActivityWordOrderPlay, its settings screen and the ActivityCjcGameLian matching game,
 * with media lengths fixed at 100 ms so timings can be stepped by idling the main looper. Game
 * cards are the Option items behind the grid, read through card(). An enabled value of TRUE marks
 * a right pair, FALSE a wrong one, and null a card not judged.
 */
package com.quaderel.xgnyytbx.cjc;

import android.media.MediaPlayer;
import android.widget.GridView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.media.MediaSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import app.lib.common.option.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "英语常见词": playing the words in order with the reading settings, and the matching game. */
@RunWith(RobolectricTestRunner.class)
public class CjcPlayTest extends AppTestSupport {

    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 126;
        BaseMyApplication.appSettings.nightMode = false;
        // The player timings below count on every media file lasting 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void settingsAreKeptAndThePlayerReadsEachWordOnceAfterThePauseSet() {
        CjcWordsTest.openWordList();
        ActivityWordRdSettings settings = Robolectric.buildActivity(ActivityWordRdSettings.class).setup().get();
        settings.findViewById(R.id.cs0_ll).performClick();
        settings.findViewById(R.id.jg2_ll).performClick();
        // Tapping cs0_ll stores 1 and tapping jg2_ll stores 4000, read back through getWordRdCs
        // and getWordRdJg.
        assertEquals(1, AppPrefs.getWordRdCs(settings));
        assertEquals(4000, AppPrefs.getWordRdJg(settings));

        // The controller is kept so that the activity can be paused, stopped and destroyed at the
        // end.
        ActivityController<ActivityWordOrderPlay> controller = Robolectric.buildActivity(ActivityWordOrderPlay.class).setup();
        ActivityWordOrderPlay play = controller.get();
        assertEquals("1/4", play.index_tv.getText().toString());
        assertEquals("cat", play.tv1.getText().toString());
        // the first word is read once (100 ms), then after the 4 s pause the next word comes
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        // The next word is due after 100 ms of reading plus the 4000 ms pause, at 4100 ms. At 4000
        // ms the index still reads 1/4, and at 4200 it reads 2/4.
        assertEquals("1/4", play.index_tv.getText().toString());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("2/4", play.index_tv.getText().toString());
        assertEquals("dog", play.tv1.getText().toString());

        // leaving the screen frees its player
        MediaPlayer player = (MediaPlayer) MediaSupport.field(play, "mediaPlayer");
        // The player is taken from the activity's mediaPlayer field before the activity is
        // destroyed; the END state means it was released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withoutWordsThePlayerScreenCloses() {
        // An empty word JSON, as opposed to a null one, makes the player show 数据错误！ and finish at
        // once.
        AppData.emptyString = "";
        ActivityWordOrderPlay play = Robolectric.buildActivity(ActivityWordOrderPlay.class).setup().get();
        assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void matchingGameMarksRightAndWrongPairsAndRestarts() {
        CjcWordsTest.openWordList();
        ActivityCjcGameLian game = Robolectric.buildActivity(ActivityCjcGameLian.class).setup().get();
        ShadowLooper.idleMainLooper();
        // four words give two pairs
        assertEquals(4, game.gridView.getChildCount());
        int a = 0;
        int partner = -1;
        int other = -1;
        // Card 0's partner is the card whose text equals its label; other ends as the last of
        // cards 1 to 3 that does not match.
        for (int i = 1; i < 4; i++) {
            if (card(game.gridView, i).getText() == card(game.gridView, a).getLabel()) {
                partner = i;
            } else {
                other = i;
            }
        }
        // a wrong pair: both marked wrong, then free again
        game.gridView.getChildAt(a).performClick();
        game.gridView.getChildAt(other).performClick();
        // A wrong pair is marked FALSE on both cards; one second later they are neither marked nor
        // checked.
        assertEquals(Boolean.FALSE, card(game.gridView, a).getEnabled());
        assertEquals(Boolean.FALSE, card(game.gridView, other).getEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(card(game.gridView, a).getEnabled());
        assertTrue(!card(game.gridView, a).isChecked() && !card(game.gridView, other).isChecked());

        // the right pair disappears
        game.gridView.getChildAt(a).performClick();
        game.gridView.getChildAt(partner).performClick();
        // A right pair is marked TRUE at once and hidden after two seconds.
        assertEquals(Boolean.TRUE, card(game.gridView, partner).getEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(!card(game.gridView, a).isVisible() && !card(game.gridView, partner).isVisible());

        // bt1 deals a new board with all four cards visible again.
        game.findViewById(R.id.bt1).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 4; i++) {
            assertTrue(card(game.gridView, i).isVisible());
        }
    }

    @Test
    public void aRestartWhileARightPairIsShownKeepsTheFirstPickOfTheNewBoard() {
        CjcWordsTest.openWordList();
        ActivityCjcGameLian game = Robolectric.buildActivity(ActivityCjcGameLian.class).setup().get();
        ShadowLooper.idleMainLooper();
        game.gridView.getChildAt(0).performClick();
        game.gridView.getChildAt(partner(game.gridView, 0)).performClick();
        // bt1 is tapped inside the 2 s pause that follows the right pair.
        game.findViewById(R.id.bt1).performClick();
        ShadowLooper.idleMainLooper();
        // the new board's first pick outlasts the old pair's 2 s pause, then its partner is judged
        game.gridView.getChildAt(0).performClick();
        // Idling 2 s lets the old pause run out. The partner tap after it must still count as
        // right, which shows that pause did not clear the new first pick.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int partner = partner(game.gridView, 0);
        game.gridView.getChildAt(partner).performClick();
        assertEquals(Boolean.TRUE, card(game.gridView, partner).getEnabled());
    }

    /**
     * Scans from card 0, skipping position, to the first card whose text equals the label of the
     * card at position; the board must hold such a card.
     */
    static int partner(GridView grid, int position) {
        int i = 0;
        while (i == position || !card(grid, i).getText().equals(card(grid, position).getLabel())) i++;
        return i;
    }

    /**
     * Reads the card from the adapter, not from the child views.
     */
    static Option card(GridView grid, int position) {
        return (Option) grid.getAdapter().getItem(position);
    }
}
