/*
 * Drives the video-lesson screens: the unit grid in ActivityVidUn, the lesson list in
 * ActivityVideoHome, and two lesson players. ActivityVidDil plays a lesson with its sentences and
 * recording, while ActivityVidDil2 plays it with the unit's notes. openFirstUnit chooses a book
 * through MediaSupport, opens the grid and returns the intent the first tile starts, which each
 * test then uses to build the next screen. Playback goes through ShadowVideoView and
 * MediaSupport.prepared, and the main looper is idled so that position-based highlighting and
 * recording playback can run. The full-screen button hands FilmPlayOnActivity the title, the path
 * and the current position.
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
import com.quaderel.xgnyytbx.vd.ActivityVidDil;
import com.quaderel.xgnyytbx.vd.ActivityVidDil2;
import com.quaderel.xgnyytbx.vd.ActivityVidUn;
import com.quaderel.xgnyytbx.vd.ActivityVideoHome;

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

/** "视频课程": the video units, a unit's lessons, a lesson with its sentences or with its notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class VideoLessonTest extends AppTestSupport {

    /**
     * The two book names passed to chooseBook; the screen a unit opens depends on which book is
     * chosen.
     */
    private static final String TEENS = "新概念英语青少版";
    private static final String CHILDREN = "新概念英语少儿版";

    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.nightMode = false;
        // Each media source reports 1000 ms, so one recorded sentence finishes well within the 3 s
        // that the play-all check idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaSupport.quietMicrophone();
    }

    @Test
    public void unitsOpenTheirLessonsOrTheirOnlyLessonAndLockedUnitsThePayScreen() {
        // the teens' books play lessons with their sentences, the others with their notes
        Intent lesson = openFirstUnit("127", TEENS);
        assertEquals(ActivityVidDil.class.getName(), lesson.getComponent().getClassName());
        assertEquals(0, lesson.getIntExtra("videoindex", -1));

        Intent lessons = openFirstUnit("126", CHILDREN);
        assertEquals(ActivityVideoHome.class.getName(), lessons.getComponent().getClassName());

        // This grid uses the book chosen last (126), whose second unit is locked.
        ActivityVidUn units = Robolectric.buildActivity(ActivityVidUn.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.lock_ll).getVisibility());
        grid.getChildAt(1).performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLessonPlaysWithItsSentencesWhichAreRecordedScoredAndPlayedBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = openFirstUnit("127", TEENS);
        ActivityVidDil lesson = Robolectric.buildActivity(ActivityVidDil.class, intent).setup().get();
        ShadowVideoView video = shadowOf(lesson.videoView);
        // The video path is set only after the lesson data loads. Book 127's file is expected in
        // downloadDir, while book 126's below comes from cachePath.
        assertTrue(waitUntil(() -> video.getVideoPath() != null));
        assertEquals(new File(BaseMyApplication.downloadDir + "127_l16111.mp4").getPath(), video.getVideoPath());
        assertTrue(texts(lesson).contains("Unit 1\n"));
        assertTrue(texts(lesson).contains("This is my cat.\n这是我的猫。"));

        // prepared makes the VideoView and controller ready so that seeking and starting work. At
        // 3000 ms "This is my cat." is the sentence playing, and its text turns #FE825A.
        MediaSupport.prepared(lesson.videoView, lesson.controller);
        lesson.videoView.seekTo(3000);
        lesson.videoView.start();
        TextView sentence = sentenceRow(lesson).findViewById(R.id.tv1);
        assertTrue(waitUntil(() -> sentence.getCurrentTextColor() == Color.parseColor("#FE825A")));

        // The first tap starts recording, six buffers are fed, and the second tap stops it. The
        // row then shows score_ll with iv_s4 and the hf_iv replay icon.
        sentenceRow(lesson).findViewById(R.id.record_iv).performClick();
        assertTrue(MediaSupport.waitUntilRecording());
        assertTrue(MediaSupport.waitForSound(6));
        sentenceRow(lesson).findViewById(R.id.record_iv).performClick();
        assertTrue(waitUntil(() -> sentenceRow(lesson).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, sentenceRow(lesson).findViewById(R.id.iv_s4).getVisibility());
        assertEquals(View.VISIBLE, sentenceRow(lesson).findViewById(R.id.hf_iv).getVisibility());

        TextView playAll = lesson.findViewById(R.id.play_all_bt);
        // With one 1000 ms recording, the play-all label changes while it plays and returns to
        // "播放全部录音" within 3 s of idle time.
        playAll.performClick();
        assertEquals("停止播放录音", playAll.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("播放全部录音", playAll.getText().toString());

        // qp_bt passes the current position, so this seek to 4000 ms comes back as the time extra.
        lesson.videoView.seekTo(4000);
        lesson.findViewById(R.id.qp_bt).performClick();
        Intent full = nextStarted();
        assertEquals(FilmPlayOnActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Unit 1", full.getStringExtra("title"));
        assertEquals(video.getVideoPath(), full.getStringExtra("url"));
        assertEquals(4000, full.getIntExtra("time", -1));
    }

    @Test
    public void aLessonPlaysWithTheNotesOfItsUnit() {
        Intent lessons = openFirstUnit("126", CHILDREN);
        ActivityVideoHome home = Robolectric.buildActivity(ActivityVideoHome.class, lessons).setup().get();
        ListView list = home.findViewById(R.id.listview);
        // Book 126's first unit lists two lessons, and "Lesson 2" starts ActivityVidDil2 with
        // videoindex 1.
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        MediaSupport.row(list, "Lesson 2").performClick();
        Intent intent = nextStarted();
        assertEquals(ActivityVidDil2.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("videoindex", -1));
        ActivityVidDil2 lesson = Robolectric.buildActivity(ActivityVidDil2.class, intent).setup().get();
        ShadowVideoView video = shadowOf(lesson.videoView);
        // The video path and the four note rows both load in the background, so the test waits for
        // both.
        assertTrue(waitUntil(() -> video.getVideoPath() != null && lesson.listview2.getChildCount() == 4));
        assertEquals(new File(BaseMyApplication.cachePath + "126_l16012.mp4").getPath(), video.getVideoPath());
        String screen = texts(lesson);
        assertTrue(screen, screen.contains("Unit 1\n"));
        assertTrue(screen, screen.contains("Hello\n你好，见面时的问候语。\nI'm ...\n我是……，用来介绍自己。\nHi\n"));
        // The newest XBNotes post asked for unit 1601.
        assertEquals("1601", SERVER.posted("XBNotes").get(SERVER.posted("XBNotes").size() - 1).get("unitid"));

        MediaSupport.prepared(lesson.videoView, lesson.controller);
        lesson.videoView.seekTo(500);
        lesson.findViewById(R.id.qp_bt).performClick();
        Intent full = nextStarted();
        assertEquals(FilmPlayOnActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Unit 1", full.getStringExtra("title"));
        assertEquals(video.getVideoPath(), full.getStringExtra("url"));
        assertEquals(500, full.getIntExtra("time", -1));
    }

    @Test
    public void aLessonSeekedPastItsSentencesEndsAndAnOldUsersFullScreenStreamsIt() {
        Intent intent = openFirstUnit("127", TEENS);
        ActivityVidDil lesson = Robolectric.buildActivity(ActivityVidDil.class, intent).setup().get();
        assertTrue(waitUntil(() -> shadowOf(lesson.videoView).getVideoPath() != null));
        MediaSupport.prepared(lesson.videoView, lesson.controller);
        // The test seeks past the last sentence to 7000 ms, idles 400 ms and completes playback;
        // the sentence list is still shown afterwards.
        lesson.videoView.seekTo(7000);
        lesson.videoView.start();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        shadowOf(lesson.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(texts(lesson).contains("This is my cat."));

        // the old API's user, with the lesson in the cache, watches it full screen from the media server
        BaseMyApplication.appSettings.nightMode = true;
        ActivityVidDil old = Robolectric.buildActivity(ActivityVidDil.class, intent).setup().get();
        old.findViewById(R.id.qp_bt).performClick();
        assertEquals("http://cdn.lessons.example/upload/diandu/mp4/l16111.mp4", nextStarted().getStringExtra("url"));
    }

    private static View sentenceRow(ActivityVidDil lesson) {
        // MediaSupport.row finds the list row showing this text.
        return MediaSupport.row(lesson.listview, "This is my cat.");
    }

    /** Opens the video tile with this book chosen, taps its first unit and gives the screen it started. */
    private static Intent openFirstUnit(String bookId, String bookName) {
        // curBookIndex and the chosen book are both set from bookId so that the grid loads that
        // book's units.
        BaseMyApplication.appSettings.curBookIndex = Integer.parseInt(bookId);
        MediaSupport.chooseBook(bookId, bookName, bookName);
        ActivityVidUn units = Robolectric.buildActivity(ActivityVidUn.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        // The first tile must be unlocked; otherwise the started intent would be the pay screen.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock_ll).getVisibility());
        grid.getChildAt(0).performClick();
        return nextStarted();
    }
}
