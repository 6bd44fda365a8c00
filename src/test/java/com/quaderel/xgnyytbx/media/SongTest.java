/*
 * Tests the sing-along feature across three screens: the unit grid, a unit's song list and the
 * song detail screen. openFirstUnit stores the chosen book the way the book choice does, builds
 * the unit grid and taps its first tile. Book 126's first unit opens a list of two songs; book
 * 127's opens its only song directly. On the detail screen the tests move the video position by
 * hand and read each line's text colour to see which line is highlighted. They record and score
 * lines through the fake microphone from MediaSupport and check the play-all button's labels as
 * simulated time passes. The tall screen qualifier gives the lists room, so their rows exist as
 * child views for MediaSupport.row to find.
 */
package com.quaderel.xgnyytbx.media;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.sg.ActivitySongDetail;
import com.quaderel.xgnyytbx.sg.ActivitySongHome;
import com.quaderel.xgnyytbx.sg.ActivitySongUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "边学边唱": the song units, a unit's songs, and a song sung along, line by line, with scores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SongTest extends AppTestSupport {

    /**
     * The text colour of the highlighted line; sung compares a row's first text view against it.
     */
    private static final int SUNG = Color.parseColor("#FE825A");

    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.nightMode = false;
        // Every media source, the song and each recording alike, reports a 1000 ms duration and no
        // preparation delay. The play-all waits below are sized against this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sets up the microphone before any screen starts; recordings only happen in the test that
        // grants the permission.
        MediaSupport.quietMicrophone();
    }

    @Test
    public void unitsOpenTheirSongListOrTheirOnlySongAndLockedUnitsThePayScreen() {
        // Book 126's first unit holds two songs, so tapping it opens the song list.
        Intent songs = openFirstUnit("126", "新概念英语少儿版 入门级");
        assertEquals(ActivitySongHome.class.getName(), songs.getComponent().getClassName());

        // a unit with one song goes straight to it
        Intent song = openFirstUnit("127", "新概念英语青少版 1A");
        assertEquals(ActivitySongDetail.class.getName(), song.getComponent().getClassName());
        // The single song is opened at index 0.
        assertEquals(0, song.getIntExtra("songindex", -1));

        // Book 126 is chosen again because the previous openFirstUnit call left 127 chosen.
        chooseBook("126", "新概念英语少儿版 入门级");
        ActivitySongUnit units = Robolectric.buildActivity(ActivitySongUnit.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        View locked = grid.getChildAt(1);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_ll).getVisibility());
        locked.performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aUnitsSongListOpensTheChosenSong() {
        Intent intent = openFirstUnit("126", "新概念英语少儿版 入门级");
        ActivitySongHome home = Robolectric.buildActivity(ActivitySongHome.class, intent).setup().get();
        ListView list = home.findViewById(R.id.listview);
        // The result of this wait is not asserted; the text check on the next line fails if the
        // rows never arrived.
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(home).contains("Hello Song\nGoodbye Song"));
        MediaSupport.row(list, "Goodbye Song").performClick();
        Intent song = nextStarted();
        assertEquals(ActivitySongDetail.class.getName(), song.getComponent().getClassName());
        // songindex is the tapped row's position: Goodbye Song is the second row, so the index is
        // 1.
        assertEquals(1, song.getIntExtra("songindex", -1));
    }

    @Test
    public void aSongPlaysWithItsLinesAndEachLineIsRecordedScoredAndPlayedBack() {
        // Recording needs the audio permission granted before the detail screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivitySongDetail detail = openSong();
        ShadowVideoView video = shadowOf(detail.videoView);
        // the song was downloaded into the cache, then played from there
        assertEquals(new File(BaseMyApplication.upLoadRecordCacheDir + "127_s1711.mp4").getPath(), video.getVideoPath());
        assertTrue(new File(video.getVideoPath()).length() > 0);
        // The unit title is followed by an empty line, so the newline is part of the expected
        // text.
        assertTrue(texts(detail).contains("Unit 1 Animals\n"));
        assertTrue(texts(detail).contains("Old MacDonald had a farm.\n老麦克唐纳有个农场。"));

        MediaSupport.prepared(detail.videoView, detail.controller);
        // 5000 ms falls inside the second line's 4–8 s span, so playing from here must highlight
        // that line.
        detail.videoView.seekTo(5000);
        detail.videoView.start();
        assertTrue(waitUntil(() -> sung(detail, "And on that farm he had a cat.")));

        detail.findViewById(R.id.play_all_bt).performClick();
        // Before anything has been recorded, tapping play-all leaves its label at the play text.
        assertEquals("播放全部录音", ((TextView) detail.findViewById(R.id.play_all_bt)).getText().toString());

        recordAndScore(detail, "Old MacDonald had a farm.");
        recordAndScore(detail, "And on that farm he had a cat.");
        // Each scored line posts to the scoring endpoint at least once; the check uses at least 2
        // because a line may post more than once.
        assertTrue(SERVER.posted("audioscore").size() >= 2);

        TextView playAll = detail.findViewById(R.id.play_all_bt);
        playAll.performClick();
        // The label changes at once, changes again after one second of looper time, then returns
        // to the play text once five more seconds have passed.
        assertEquals("停止播放录音", playAll.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("停止全部录音", playAll.getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("播放全部录音", playAll.getText().toString());

        detail.videoView.seekTo(2000);
        detail.findViewById(R.id.qp_bt).performClick();
        Intent full = nextStarted();
        assertEquals(FilmPlayOnActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen title is the song's name, not the text of the highlighted line.
        assertEquals("Old MacDonald", full.getStringExtra("title"));
        assertEquals(video.getVideoPath(), full.getStringExtra("url"));
        assertEquals(2000, full.getIntExtra("time", -1));
    }

    @Test
    public void theLineHighlightedIsTheOneWhoseTimesHoldThePosition() {
        ActivitySongDetail detail = openSong();
        MediaSupport.prepared(detail.videoView, detail.controller);
        detail.videoView.start();
        String first = "Old MacDonald had a farm.";
        String second = "And on that farm he had a cat.";
        // the lines are 0-4 s and 4-8 s: the start belongs to a line, its end to the next
        assertSung(detail, 4000, second, first);
        // 1 ms is inside the first line's span.
        assertSung(detail, 1, first, second);
        // past the last line the highlight stays where it was
        assertSung(detail, 9000, first, second);
        // a paused video moves nothing
        detail.videoView.pause();
        // 4500 ms would belong to the second line, but after pause the first line stays
        // highlighted.
        assertSung(detail, 4500, first, second);
    }

    @Test
    public void aSongSeekedPastItsLinesEndsAndAnOldUsersFullScreenStreamsIt() {
        ActivitySongDetail detail = openSong();
        MediaSupport.prepared(detail.videoView, detail.controller);
        detail.videoView.seekTo(9000);
        detail.videoView.start();
        // Seeking past the last line and letting 400 ms run comes before the completion callback
        // is fired by hand; completion then leaves no line highlighted.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        shadowOf(detail.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(!sung(detail, "Old MacDonald had a farm.") && !sung(detail, "And on that farm he had a cat."));

        // the old API's user, with the song in the cache, watches it full screen from the media server
        BaseMyApplication.appSettings.nightMode = true;
        // Same intent, new screen, so only the changed setting differs from the first screen.
        ActivitySongDetail old = Robolectric.buildActivity(ActivitySongDetail.class, detail.getIntent()).setup().get();
        old.findViewById(R.id.qp_bt).performClick();
        // The address ends in the same media file name as the cached file, without the 127_
        // prefix.
        assertEquals("http://media.server.example/upload/diandu/mp4/s1711.mp4", nextStarted().getStringExtra("url"));
    }

    private void assertSung(ActivitySongDetail detail, int position, String sung, String notSung) {
        detail.videoView.seekTo(position);
        // Moves the position, then gives the main looper 400 ms so the highlight can follow it.
        // The position is included in both failure messages to show which step failed.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(position + " ms", sung(detail, sung));
        assertTrue(position + " ms", !sung(detail, notSung));
    }

    private static boolean sung(ActivitySongDetail detail, String line) {
        // Only the row's tv1 text view is checked; other text views in the row are ignored.
        TextView text = MediaSupport.row(detail.listview, line).findViewById(R.id.tv1);
        return text.getCurrentTextColor() == SUNG;
    }

    private static void recordAndScore(ActivitySongDetail detail, String line) {
        // The first tap on the record icon starts recording and the second stops it. In between,
        // the test waits for the recorder's start status and six microphone buffers, about 1.5 s
        // of sound.
        MediaSupport.row(detail.listview, line).findViewById(R.id.record_iv).performClick();
        assertTrue(MediaSupport.waitUntilRecording());
        assertTrue(MediaSupport.waitForSound(6));
        MediaSupport.row(detail.listview, line).findViewById(R.id.record_iv).performClick();
        // The row is looked up again each time instead of being kept, so every check reads
        // whichever view currently shows the line.
        assertTrue(waitUntil(() -> MediaSupport.row(detail.listview, line).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE));
        View row = MediaSupport.row(detail.listview, line);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hf_iv).getVisibility());
        // A scored line shows both the hf_iv and iv_s4 views.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_s4).getVisibility());
    }

    /** The only song of book 127's first unit, opened from the unit screen. */
    private static ActivitySongDetail openSong() {
        Intent intent = openFirstUnit("127", "新概念英语青少版 1A");
        ActivitySongDetail detail = Robolectric.buildActivity(ActivitySongDetail.class, intent).setup().get();
        // Waits for the download to finish and the video path to be set.
        assertTrue(waitUntil(() -> shadowOf(detail.videoView).getVideoPath() != null));
        // Waits for the two lyric rows; callers assert on the rows themselves, so the result is
        // not checked here.
        waitUntil(() -> detail.listview.getChildCount() == 2);
        return detail;
    }

    /** Opens the song tile with this book chosen, taps its first unit and gives the screen it started. */
    private static Intent openFirstUnit(String bookId, String bookName) {
        chooseBook(bookId, bookName);
        ActivitySongUnit units = Robolectric.buildActivity(ActivitySongUnit.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() > 0));
        // The first tile must be unlocked; otherwise the tap would start the pay screen instead of
        // a song screen.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock_ll).getVisibility());
        grid.getChildAt(0).performClick();
        return nextStarted();
    }

    private static void chooseBook(String bookId, String bookName) {
        // The book id must be numeric, since it is parsed into curBookIndex; a non-numeric id
        // throws NumberFormatException.
        BaseMyApplication.appSettings.curBookIndex = Integer.parseInt(bookId);
        // The publisher is the name up to its first space: "新概念英语青少版 1A" gives "新概念英语青少版". A name
        // with no space makes indexOf return -1, and substring then throws.
        MediaSupport.chooseBook(bookId, bookName, bookName.substring(0, bookName.indexOf(' ')));
    }
}
