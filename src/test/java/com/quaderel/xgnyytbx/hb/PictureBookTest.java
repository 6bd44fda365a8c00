/*
 * Checks the picture-book screens: the book grid, the reader with sentence playback and scored
 * recording, the word list, the word pages and the pairing game. Setup selects user 1001 and book
 * 127 in the app settings and grants the microphone permission. It also makes every media source
 * report a 100 ms duration and logs it in played, so tests can check what was played and in which
 * order. Recordings go through AudioRecorder, and their scoring is checked through the audioscore
 * posts SERVER saw. Each test reaches its screen as a user does, and helpers read pager fragments
 * and the game's cards.
 */
package com.quaderel.xgnyytbx.hb;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.media.MediaSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.base.common.util.AudioRecorder;
import app.data.common.AppData;
import app.lib.common.option.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "绘本故事": the picture books, reading a book with recording, its word list, word pages and game. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest extends AppTestSupport {
    /**
     * Every data source given to a player, in order; a copy-on-write list lets the waits read it
     * while the provider appends.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 127;
        // Android recording needs RECORD_AUDIO; it is granted here so that the record buttons can
        // start the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaSupport.quietMicrophone();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Test
    public void bookGridOpensTheFirstBooksPagesAndLocksTheOthers() {
        ActivityHBook books = Robolectric.buildActivity(ActivityHBook.class).setup().get();
        GridView grid = books.findViewById(R.id.gridView);
        // The two books arrive after setup, so the test waits for both rows.
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        assertTrue(texts(books).contains("Little Cat") && texts(books).contains("My Day"));

        // The second book is locked and leads to the pay screen.
        grid.getChildAt(1).performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());

        grid.getChildAt(0).performClick();
        assertEquals(ActivityHuiben.class.getName(), waitForStarted().getComponent().getClassName());
        // The reader's pages come through AppData.taskList: two pages of sentence cells.
        assertEquals(2, AppData.taskList.size());
        assertEquals("This is a little cat.", AppData.taskList.get(0).getCells().get(0).getLabel());
    }

    @Test
    public void withoutAUserTheOlderBookServiceFillsTheGrid() {
        // nightMode selects the other book service, whose titles are Chinese. The finally puts it
        // back because appSettings is static and outlives this test.
        BaseMyApplication.appSettings.nightMode = true;
        try {
            ActivityHBook books = Robolectric.buildActivity(ActivityHBook.class).setup().get();
            GridView grid = books.findViewById(R.id.gridView);
            assertTrue(waitUntil(() -> grid.getChildCount() == 2));
            assertTrue(texts(books).contains("小猫咪") && texts(books).contains("我的一天"));
        } finally {
            BaseMyApplication.appSettings.nightMode = false;
        }
    }

    @Test
    public void leavingAPageWhileRecordingLeavesItsRowsFreeToRecord() {
        ActivityHuiben reader = Robolectric.buildActivity(ActivityHuiben.class, openBook()).setup().get();
        // A second of looper time lets the page's opening playback run before the record tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView sentences = page(reader, 0).findViewById(R.id.listview);
        sentences.getChildAt(0).findViewById(R.id.record_iv).performClick();
        assertTrue(waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START));
        // The recording is still running when the page is left.
        leaveWhileRecording(reader);
        // Coming back to page 0 and recording row 1 shows that leaving did not keep the page's
        // rows busy.
        reader.viewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        sentences.getChildAt(1).findViewById(R.id.record_iv).performClick();
        assertTrue(waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START));
        leaveWhileRecording(reader);
    }

    /**
     * The row is left once the recorder has written sound (its file is known only then); it is still
     * scored, and its reply is let in before the test goes on.
     */
    private static void leaveWhileRecording(ActivityHuiben reader) {
        assertTrue(MediaSupport.waitForSound(1));
        int scored = SERVER.posted("audioscore").size();
        // Leaving still sends the recording for scoring. The wait needs that one new audioscore
        // post and the latest dialog closed, so the reply has been handled.
        reader.viewPager.setCurrentItem(1);
        assertTrue(waitUntil(() -> SERVER.posted("audioscore").size() == scored + 1 && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void readerPlaysSentencesScoresARecordingAndOpensTheWordList() {
        ActivityHuiben reader = Robolectric.buildActivity(ActivityHuiben.class, openBook()).setup().get();
        String shown = texts(reader);
        assertTrue(shown.contains("1/2") && shown.contains("单词表"));
        assertTrue(shown.contains("This is a little cat.") && shown.contains("这是一只小猫。"));
        // the page reads its sentences out, one after the other, when it shows
        assertTrue(waitUntil(() -> played.contains(sentenceAudio(0)) && played.contains(sentenceAudio(1))));
        // Lets the automatic playback run out before the test counts the sources its taps add.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        int before = played.size();
        ListView sentences = page(reader, 0).findViewById(R.id.listview);
        sentences.getChildAt(1).findViewById(R.id.ll1).performClick();
        // A tap on a sentence adds exactly one source: that sentence's own audio.
        assertEquals(before + 1, played.size());
        assertEquals(sentenceAudio(1), played.get(before));

        int scored = SERVER.posted("audioscore").size();
        sentences.getChildAt(0).findViewById(R.id.record_iv).performClick();
        assertTrue(waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START));
        assertTrue(MediaSupport.waitForSound(8));
        // The second tap stops the recording and sends it for scoring; the score row appears only
        // after the reply.
        sentences.getChildAt(0).findViewById(R.id.record_iv).performClick();
        assertTrue(waitUntil(() -> sentences.getChildAt(0).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE));
        assertEquals(scored + 1, SERVER.posted("audioscore").size());
        // the whole sentence spoken scores 60 or more: stars 4 and 5
        assertEquals(View.VISIBLE, sentences.getChildAt(0).findViewById(R.id.iv_s4).getVisibility());
        assertEquals(View.VISIBLE, sentences.getChildAt(0).findViewById(R.id.iv_s5).getVisibility());
        // Runs pending looper work before hf_iv plays the recording back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        sentences.getChildAt(0).findViewById(R.id.hf_iv).performClick();
        // After scoring, the cell's value holds the recording's path, and hf_iv plays that path as
        // the latest source.
        String recording = AppData.taskList.get(0).getCells().get(0).getValue();
        assertEquals(DataSource.toDataSource(recording), played.get(played.size() - 1));

        reader.findViewById(R.id.right_ll).performClick();
        assertEquals(ActivityHbWordList.class.getName(), nextStarted().getComponent().getClassName());
        // The word list learns its book from AppData.lastUrl, here book 201.
        assertEquals("201", AppData.lastUrl);
        // the last page ends with the same way to the words
        page(reader, 1).findViewById(R.id.dc_bt).performClick();
        assertEquals(ActivityHbWordList.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wordListOpensTheWordPagesAtARowAndTheGame() {
        ActivityHbWordList list = openWordList();
        String shown = texts(list);
        assertTrue(shown.contains("cat") && shown.contains("[/kæt/]") && shown.contains("n. 猫"));

        // Row 2 opens the word pages at index 2, with all four words put in AppData.chapterList.
        list.listview.getChildAt(2).performClick();
        Intent learn = nextStarted();
        assertEquals(ActivityHuiWordMain.class.getName(), learn.getComponent().getClassName());
        assertEquals(2, learn.getIntExtra("_position", -1));
        assertEquals(4, AppData.chapterList.size());

        // bt1 opens the word pages at the first word, and bt2 opens the game.
        list.bt1.performClick();
        assertEquals(0, nextStarted().getIntExtra("_position", -1));
        list.bt2.performClick();
        assertEquals(ActivityHbGameLian.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wordPagesShowTheWordScoreItsReadingAndSpellItToTheGame() {
        ActivityHbWordList list = openWordList();
        // Row 3 is apple, the last of the four words.
        list.listview.getChildAt(3).performClick();
        ActivityHuiWordMain words = Robolectric.buildActivity(ActivityHuiWordMain.class, nextStarted()).setup().get();
        String shown = texts(words);
        assertTrue(shown.contains("单词趣背4/4") && shown.contains("apple") && shown.contains("/ˈæpl/") && shown.contains("n. 苹果"));

        View read = page(words, 1);
        // Page 1 is the reading page: record, wait for sound, stop, then wait for 得分 with digits.
        read.findViewById(R.id.record_ib).performClick();
        assertTrue(waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START));
        assertTrue(MediaSupport.waitForSound(3));
        read.findViewById(R.id.record_ib).performClick();
        TextView score = read.findViewById(R.id.score_tv);
        assertTrue(waitUntil(() -> score.getText().toString().matches("得分\\d+")));

        // The spelling page is made only when the pager moves to it.
        words.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        View spell = page(words, 2);
        ViewGroup letters = spell.findViewById(R.id.flowlayout);
        ViewGroup slots = spell.findViewById(R.id.iflowlayout);
        // Each letter tap takes the first tile showing that letter.
        for (char c : "apple".toCharArray()) {
            tile(letters, String.valueOf(c)).performClick();
        }
        // Spelled right, every slot turns truegreen.
        for (int i = 0; i < slots.getChildCount(); i++) {
            assertEquals(words.getResources().getColor(R.color.truegreen), ((TextView) slots.getChildAt(i)).getCurrentTextColor());
        }
        spell.findViewById(R.id.yx_bt).performClick();
        assertEquals(ActivityHbGameLian.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void gameUndoesAWrongPairAndHidesRightPairs() {
        openWordList().bt2.performClick();
        ActivityHbGameLian game = Robolectric.buildActivity(ActivityHbGameLian.class, nextStarted()).setup().get();
        // four words give two pairs
        assertTrue(waitUntil(() -> game.gridView.getChildCount() == 4));
        int first = 0;
        int other = 1;
        // A card pairs with the card whose label equals its text. other moves on from 1 to the
        // first card that does not pair with card 0, for example to 2 when card 1 is card 0's
        // partner.
        while (card(game, first).getText().equals(card(game, other).getLabel())) {
            other++;
        }
        game.gridView.getChildAt(first).performClick();
        game.gridView.getChildAt(other).performClick();
        // A wrong pair is marked by enabled false on both cards.
        assertEquals(Boolean.FALSE, card(game, first).getEnabled());
        assertEquals(Boolean.FALSE, card(game, other).getEnabled());
        // After a second the mark clears: enabled back to null, both cards unchecked and still
        // shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(card(game, first).getEnabled());
        assertFalse(card(game, first).isChecked() || card(game, other).isChecked());
        assertTrue(card(game, first).isVisible() && card(game, other).isVisible());

        // Each visible card is paired with its partner, and a right pair sets the partner's
        // enabled to true. Two seconds later both cards are hidden, so the outer loop skips the
        // partner when it reaches it.
        for (int i = 0; i < 4; i++) {
            if (!card(game, i).isVisible()) continue;
            for (int j = 0; j < 4; j++) {
                if (j != i && card(game, i).getText().equals(card(game, j).getLabel())) {
                    game.gridView.getChildAt(i).performClick();
                    game.gridView.getChildAt(j).performClick();
                    assertEquals(Boolean.TRUE, card(game, j).getEnabled());
                    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                    break;
                }
            }
        }
        // With both pairs done, every card is hidden in its item and in its view.
        for (int i = 0; i < 4; i++) {
            assertFalse(card(game, i).isVisible());
            assertEquals(View.INVISIBLE, game.gridView.getChildAt(i).findViewById(R.id.tv).getVisibility());
        }
    }

    /** Opens book 201 from the book grid as the user does; the intent of the reader it starts. */
    private Intent openBook() {
        ActivityHBook books = Robolectric.buildActivity(ActivityHBook.class).setup().get();
        GridView grid = books.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        grid.getChildAt(0).performClick();
        return waitForStarted();
    }

    /** The word list of book 201, as the reader's word-list button leaves it. */
    private ActivityHbWordList openWordList() {
        AppData.lastUrl = "201";
        ActivityHbWordList list = Robolectric.buildActivity(ActivityHbWordList.class).setup().get();
        // The four word rows arrive after setup, so the helper waits for them.
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 4));
        return list;
    }

    /** The audio of a sentence of the first page, as the book's pages gave it. */
    private static DataSource sentenceAudio(int row) {
        // A cell's tag holds the source of its sentence's audio.
        return DataSource.toDataSource(AppData.taskList.get(0).getCells().get(row).tag);
    }

    private static View page(ActivityHuiben reader, int position) {
        // Reads a reader page's view from the pager adapter's fragments; it is null until the page
        // has been made.
        return ((ActivityHuiben.UnitPagerAdapter) reader.viewPager.getAdapter()).fragments.get(position).getView();
    }

    private static View page(ActivityHuiWordMain words, int position) {
        return ((ActivityHuiWordMain.WordPagerAdapter) words.viewPager.getAdapter()).fragments.get(position).getView();
    }

    private static View tile(ViewGroup letters, String letter) {
        for (int i = 0; i < letters.getChildCount(); i++) {
            if (((TextView) letters.getChildAt(i)).getText().toString().equals(letter)) {
                return letters.getChildAt(i);
            }
        }
        // A missing letter fails with its name and does not throw a null pointer exception later.
        throw new AssertionError("no tile " + letter);
    }

    private static Option card(ActivityHbGameLian game, int position) {
        // The game's adapter items are Option cards whose text, label, enabled, checked and
        // visible state the test reads.
        return (Option) game.gridView.getAdapter().getItem(position);
    }
}
