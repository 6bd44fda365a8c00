/*
 * Drives the text-unit screens under Robolectric: the unit grid in ActivityHomeKewen, then the
 * sentence list in KewenList4Activity with its reading, translation, notes and follow-reading
 * controls. Each test starts from the settings the @Before method writes into
 * BaseMyApplication.appSettings and loads its data from SERVER. It uses waitUntil to let
 * background loads and the looper settle before asserting on the text that texts() collects. The
 * recording tests grant RECORD_AUDIO, feed microphone buffers through MediaSupport and then read
 * the star row that the score reply produces. The star-band test sends replies straight into
 * sttHandler2, so it needs no recording.
 */
package com.quaderel.xgnyytbx.media;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.kw.ActivityHomeKewen;
import com.quaderel.xgnyytbx.kw.KewenList4Activity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "课文详解": the book's text units, a unit's text read aloud, and follow-reading with a score. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TextbookTextTest extends AppTestSupport {

    @Before
    public void signedIn() {
        // Book 126 matches the book_id that openUnit and the grid tests pass. Only the old-user
        // test sets nightMode to true, and this method and reset() both set it back.
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 126;
        BaseMyApplication.appSettings.nightMode = false;
        // Every media source reports 8000 ms, so one recording is long enough for playback to pass
        // the second sentence's start at 2.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Sets the microphone through MediaSupport before each test; the recording tests then ask
        // it for a number of buffers.
        MediaSupport.quietMicrophone();
    }

    @After
    public void reset() {
        // appSettings is static, so without this the night-mode switch would carry over into later
        // tests in the same process.
        BaseMyApplication.appSettings.nightMode = false;
    }

    @Test
    public void unitsOpenTheFirstUnitsTextAndLockedUnitsThePayScreen() {
        ActivityHomeKewen home = Robolectric.buildActivity(ActivityHomeKewen.class).setup().get();
        GridView grid = home.findViewById(R.id.gridView);
        // The grid fills from the server reply in the background. Book 126 gives two tiles: the
        // first is unlocked and the second is locked.
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        assertTrue(texts(home).contains("Hello\n"));

        View first = grid.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.lock_ll).getVisibility());
        first.performClick();
        // nextStarted gives the intent the tap started. Its extras carry the book id, the unit id
        // ("1261" here) and the tile's full title.
        Intent text = nextStarted();
        assertEquals(KewenList4Activity.class.getName(), text.getComponent().getClassName());
        assertEquals("126", text.getStringExtra("book_id"));
        assertEquals("1261", text.getStringExtra("unit_id"));
        assertEquals("Unit1 Hello", text.getStringExtra("unit_name"));

        View second = grid.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_ll).getVisibility());
        second.performClick();
        // A locked tile shows its lock overlay, and tapping it starts DemoPayActivity instead of
        // the text.
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theOldUserModeListsTheUnitsFromTheOlderServiceButOpensNone() {
        // With nightMode true and the user and book ids stored in AppPrefs, the grid lists units
        // from the older service ("Colors" instead of "Hello"). Tapping a tile then starts
        // nothing, so nextStarted gives null.
        BaseMyApplication.appSettings.nightMode = true;
        AppPrefs.setUserId(RuntimeEnvironment.getApplication(), "1001");
        AppPrefs.setBookId(RuntimeEnvironment.getApplication(), "126");
        ActivityHomeKewen home = Robolectric.buildActivity(ActivityHomeKewen.class).setup().get();
        GridView grid = home.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        assertTrue(texts(home).contains("Colors\n"));
        grid.getChildAt(0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void aUnitsTextPlaysSentenceBySentenceWithTranslationsAndNotes() {
        KewenList4Activity text = openUnit("1261", "Unit1 Hello");
        String screen = texts(text);
        // opens in study mode: sentence, translation, explanation and the notes of its words
        assertTrue(screen, screen.contains("Hello! I'm Tom.\n你好！我是汤姆。\nI'm = I am，我是。"));
        assertTrue(screen, screen.contains("hello\n/həˈləʊ/"));
        assertTrue(screen, screen.contains("page 2"));

        // bt2 hides the translations and relabels itself "显示翻译"; a second tap shows them again.
        click(text, R.id.bt2);
        assertFalse(texts(text).contains("你好！我是汤姆。"));
        assertEquals("显示翻译", ((TextView) text.findViewById(R.id.bt2)).getText().toString());
        click(text, R.id.bt2);
        assertTrue(texts(text).contains("你好！我是汤姆。"));

        // bt1 starts reading mode. Its label becomes "暂停播放", the notes disappear, and the sentence
        // being played turns red.
        click(text, R.id.bt1);
        assertEquals("暂停播放", ((TextView) text.findViewById(R.id.bt1)).getText().toString());
        assertFalse("reading mode hides the notes", texts(text).contains("I'm = I am"));
        assertTrue(waitUntil(() -> isRed(sentence(text, "Hello! I'm Tom."))));
        // the second sentence starts at 2.5 s of the same recording: the highlight moves there
        assertTrue(waitUntil(() -> isRed(sentence(text, "Hi, Tom! I'm Amy."))));
        // Only the current sentence stays red; the first sentence loses its colour once playback
        // reaches the second.
        assertFalse(isRed(sentence(text, "Hello! I'm Tom.")));
        // A second tap stops reading and brings back the "朗读模式" label.
        click(text, R.id.bt1);
        assertEquals("朗读模式", ((TextView) text.findViewById(R.id.bt1)).getText().toString());

        // bt5 brings up a note ("Hi 比 hello 更随意。") that study mode had not shown.
        click(text, R.id.bt5);
        assertTrue(texts(text).contains("Hi 比 hello 更随意。"));

        // bt3 switches to follow-reading: the recording panel rd_ll replaces the button row bt_rl,
        // and bt4 switches back.
        click(text, R.id.bt3);
        assertEquals(View.VISIBLE, text.findViewById(R.id.rd_ll).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.bt_rl).getVisibility());
        click(text, R.id.bt4);
        assertEquals(View.GONE, text.findViewById(R.id.rd_ll).getVisibility());
        assertEquals(View.VISIBLE, text.findViewById(R.id.bt_rl).getVisibility());
    }

    @Test
    public void aChosenSentenceIsRecordedHeardAgainAndScoredAsStars() {
        // Six microphone buffers count as the whole sentence spoken, which gives the top band.
        KewenList4Activity text = recordFirstSentence(6);
        assertEquals("Hello! I'm Tom.", ((TextView) text.findViewById(R.id.texttv)).getText().toString());
        // the whole sentence spoken: three stars
        assertStars(text, R.id.iv_s4, R.id.iv_s5, R.id.iv_s6);
        // The newest audioscore post is the one this recording sent, and its format field is pcm.
        List<Map<String, String>> scored = SERVER.posted("audioscore");
        assertEquals("pcm", scored.get(scored.size() - 1).get("format"));
        // The recording stays on disk under files/kewen_stt as textrecord_126101.wav.
        // aRecordingFromAnEarlierVisitPlaysAgain relies on that same name.
        assertTrue(new java.io.File(text.getFilesDir(), "kewen_stt/textrecord_126101.wav").exists());
    }

    @Test
    public void aSilentRecordingShowsTheLowestBand() {
        // With microphone(false), the single buffer carries no sound, and the score lands in the
        // lowest band: iv_s4, iv_s1 and iv_s2 visible.
        MediaSupport.microphone(false);
        assertStars(recordFirstSentence(1), R.id.iv_s4, R.id.iv_s1, R.id.iv_s2);
    }

    /** Records the first sentence while the microphone gives this many buffers, and waits for the score. */
    private static KewenList4Activity recordFirstSentence(int buffers) {
        // Granted before the record tap so that the tap can start the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KewenList4Activity text = openUnit("1261", "Unit1 Hello");
        // bt3 enters follow-reading so the record controls exist. Tapping the sentence then
        // chooses it, and texttv shows its text.
        click(text, R.id.bt3);
        sentence(text, "Hello! I'm Tom.").performClick();
        click(text, R.id.record_ib);
        // Buffers are fed only after the recorder reports it has started, and by then the status
        // line reads "Recording".
        assertTrue(MediaSupport.waitUntilRecording());
        assertEquals("Recording", ((TextView) text.findViewById(R.id.textView)).getText().toString());
        assertTrue(MediaSupport.waitForSound(buffers));
        // The second tap stops recording, and the audio is sent for scoring; score_ll turns
        // visible once the reply has been handled.
        click(text, R.id.record_ib);
        assertTrue(waitUntil(() -> text.findViewById(R.id.score_ll).getVisibility() == View.VISIBLE));
        return text;
    }

    @Test
    public void theScoreShowsAsThreeStarsFromEightyTwoFromSixtyAndOneBelow() throws Exception {
        KewenList4Activity text = openUnit("1261", "Unit1 Hello");
        // Traced bands: "80" gives iv_s4, s5 and s6; "79.9" gives iv_s4, s5 and s1; "59" gives
        // iv_s4, s1 and s2. So 80 starts the top band.
        assertStars(score(text, "80"), R.id.iv_s4, R.id.iv_s5, R.id.iv_s6);
        assertStars(score(text, "79.9"), R.id.iv_s4, R.id.iv_s5, R.id.iv_s1);
        assertStars(score(text, "59"), R.id.iv_s4, R.id.iv_s1, R.id.iv_s2);
        // no score (an empty reply) shows the lowest band
        clearStars(text);
        // A reply holding an empty string instead of a JSONArray also falls into the lowest band.
        text.sttHandler2.handleMessage(text.sttHandler2.obtainMessage(-129, ""));
        assertStars(text, R.id.iv_s4, R.id.iv_s1, R.id.iv_s2);
    }

    @Test
    public void aUnitWithoutSentencesShowsNoTextAndAsksToWait() {
        // Unit 1273 of book 127 has no sentences. The test waits until the load has set
        // kewensections and then finds that no adapter was set.
        BaseMyApplication.appSettings.curBookIndex = 127;
        Intent intent = new Intent().putExtra("book_id", "127").putExtra("unit_id", "1273").putExtra("unit_name", "Unit3 Colors");
        KewenList4Activity text = Robolectric.buildActivity(KewenList4Activity.class, intent).setup().get();
        assertTrue(waitUntil(() -> MediaSupport.field(text, "kewensections") != null));
        assertNull(((ExpandableListView) text.findViewById(R.id.expandablelist)).getExpandableListAdapter());
        assertEquals("Unit3 Colors", ((TextView) text.findViewById(R.id.title_tv)).getText().toString());
        click(text, R.id.bt1);
        // With no sentences, bt1 only shows a wait toast and leaves its label unchanged.
        assertEquals("请等待读入课文列表！", ShadowToast.getTextOfLatestToast());
        assertEquals("朗读模式", ((TextView) text.findViewById(R.id.bt1)).getText().toString());
    }

    @Test
    public void withTheServerOutOfReachTheTextNeverComesAndEachButtonAsksToWait() {
        // Pointing app.server at loopback port 1 makes the text load fail. The finally block
        // restores the old value so that later tests reach SERVER again.
        String server = System.getProperty("app.server");
        System.setProperty("app.server", "http://127.0.0.1:1");
        try {
            Intent intent = new Intent().putExtra("book_id", "126").putExtra("unit_id", "1261").putExtra("unit_name", "Unit1 Hello");
            KewenList4Activity text = Robolectric.buildActivity(KewenList4Activity.class, intent).setup().get();
            // All three buttons need the loaded list, so each tap leads to the same wait toast.
            for (int id : new int[] {R.id.bt1, R.id.bt2, R.id.bt5}) {
                text.findViewById(id).performClick();
            }
            assertTrue(ShadowToast.showedToast("请等待读入课文列表！"));
            assertEquals("朗读模式", ((TextView) text.findViewById(R.id.bt1)).getText().toString());
        } finally {
            System.setProperty("app.server", server);
        }
    }

    @Test
    public void aRecordingFromAnEarlierVisitPlaysAgain() throws Exception {
        KewenList4Activity text = openUnit("1261", "Unit1 Hello");
        // A 64-byte file under the name this sentence's recording would get lets the play button
        // find an earlier recording without recording first.
        java.io.File wav = new java.io.File(text.getFilesDir(), "kewen_stt/textrecord_126101.wav");
        wav.getParentFile().mkdirs();
        java.nio.file.Files.write(wav.toPath(), new byte[64]);
        click(text, R.id.bt3);
        sentence(text, "Hello! I'm Tom.").performClick();
        click(text, R.id.play_ib);
        // The activity's mPlayerrecord, read through MediaSupport.field, is playing that file.
        assertTrue(((android.media.MediaPlayer) MediaSupport.field(text, "mPlayerrecord")).isPlaying());
    }

    private static KewenList4Activity openUnit(String unitId, String unitName) {
        Intent intent = new Intent().putExtra("book_id", "126").putExtra("unit_id", unitId).putExtra("unit_name", unitName);
        KewenList4Activity text = Robolectric.buildActivity(KewenList4Activity.class, intent).setup().get();
        ExpandableListView list = text.findViewById(R.id.expandablelist);
        // The adapter is set before rows are laid out, so the wait also asks for more than two
        // visible rows.
        assertTrue(waitUntil(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 2));
        return text;
    }

    /** The row of the sentence with this text, in the open section. */
    private static View sentence(KewenList4Activity text, String sentence) {
        ExpandableListView list = text.findViewById(R.id.expandablelist);
        // Only laid-out children are searched, so a sentence off screen is not found; the tall
        // h2000dp qualifier gives the rows room.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv);
            if (tv != null && sentence.equals(tv.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.lltvsentence);
            }
        }
        throw new AssertionError("no row " + sentence + " in\n" + texts(text));
    }

    private static boolean isRed(View sentenceRow) {
        // 0xffff0000 is opaque red in ARGB, the colour of the reading highlight.
        return ((TextView) sentenceRow.findViewById(R.id.tv)).getCurrentTextColor() == 0xffff0000;
    }

    private static void click(KewenList4Activity text, int id) {
        text.findViewById(id).performClick();
        // Called with a condition that is true at once, so only what waitUntil does before
        // returning matters here, not the condition.
        waitUntil(() -> true);
    }

    private static KewenList4Activity score(KewenList4Activity text, String score) {
        // Hiding every star first means the stars left visible come only from this reply.
        clearStars(text);
        // The reply is a one-element JSONArray holding the score string, and it is handled right
        // away on the test thread.
        text.sttHandler2.handleMessage(text.sttHandler2.obtainMessage(0x81, new JSONArray().put(score)));
        return text;
    }

    private static void clearStars(KewenList4Activity text) {
        for (int id : STARS) {
            text.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Checks that score_ll is visible and that exactly the given stars show. For example, three
     * ids mean three of the six are visible and the other three are not.
     */
    private static void assertStars(KewenList4Activity text, int... shown) {
        assertEquals(View.VISIBLE, text.findViewById(R.id.score_ll).getVisibility());
        int visible = 0;
        for (int id : STARS) {
            if (text.findViewById(id).getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        assertEquals(shown.length, visible);
        for (int id : shown) {
            assertEquals(View.VISIBLE, text.findViewById(id).getVisibility());
        }
    }

    /**
     * The six star views; none of the tests expects iv_s3 to be visible.
     */
    private static final int[] STARS = {R.id.iv_s1, R.id.iv_s2, R.id.iv_s3, R.id.iv_s4, R.id.iv_s5, R.id.iv_s6};
}
