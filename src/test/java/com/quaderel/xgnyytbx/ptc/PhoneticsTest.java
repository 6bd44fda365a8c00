/*
 * Drives the phonetics part: the home tile into ActivityYulan, the chart in ActivityMainPtc, and
 * one sound's chain of lesson screens from ActivityDoMain through ActivityDoReadMain,
 * ActivityDoFollowMain, ActivityDoExercise and ActivityDoSayFast back to the chart. signIn stores
 * book 126 as neither bought nor free, and it is static like tapTile, start and row. Each screen
 * is built from the intent its predecessor started, and start first checks which class that intent
 * names. Played clips are gathered through ShadowMediaPlayer's info provider and compared against
 * the proxied URLs that media builds.
 */
package com.quaderel.xgnyytbx.ptc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.ActivityYulan;
import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.media.MediaSupport;
import com.quaderel.xgnyytbx.mn.ActivityDoExercise;
import com.quaderel.xgnyytbx.mn.ActivityDoFollowMain;
import com.quaderel.xgnyytbx.mn.ActivityDoMain;
import com.quaderel.xgnyytbx.mn.ActivityDoReadMain;
import com.quaderel.xgnyytbx.mn.ActivityDoSayFast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.base.common.util.AppPrefs;
import app.base.common.util.AudioRecorder;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "国际音标": the introduction, the sound chart and one sound's lesson chain. */
@RunWith(RobolectricTestRunner.class)
public class PhoneticsTest extends AppTestSupport {

    @Before
    public void signedIn() {
        signIn();
    }

    /** What the start chain leaves behind for book 126 (not bought, not free). */
    static void signIn() {
        // Status "0" with setActive(false) is the not-bought, not-free state the lock test starts
        // from. The book is also stored in AppPrefs as JSON.
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 126;
        Book book = new Book();
        book.setId("126");
        book.setName("新概念英语少儿版");
        book.setGrade("入门级");
        book.setStatus("0");
        book.has_textbook = "1";
        book.setHas_yinbiao("1");
        book.setActive(false);
        AppPrefs.setBookId(RuntimeEnvironment.getApplication(), "126");
        AppPrefs.setBook(RuntimeEnvironment.getApplication(), JsonUtil.toJson(book));
        AppPrefs.setBookStatus(RuntimeEnvironment.getApplication(), "0");
        // Every media source reports 100 ms, so each clip the lessons play is short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Taps the home tile with this label and returns the intent it starts (directly or after loading). */
    static Intent tapTile(String label) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Drains any intent ActivityMain started while being built, so that waitForStarted returns
        // the one from the tile.
        nextStarted();
        for (int i = 0; i < main.gridView.getChildCount(); i++) {
            View tile = main.gridView.getChildAt(i);
            if (label.equals(((TextView) tile.findViewById(R.id.tv)).getText().toString())) {
                tile.performClick();
                // Waits rather than reading at once, because a tile may start its screen only
                // after loading.
                return waitForStarted();
            }
        }
        throw new AssertionError("no tile " + label + " in\n" + texts(main));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails at once if the previous screen started a different activity from the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static View row(ListView list, int position) {
        // Measuring and laying out the list within 1000 by 5000 px creates its child views, so
        // getChildAt can reach the row at this position; rows beyond that height stay missing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position);
    }

    @Test
    public void tileOpensIntroductionWhichLeadsIntoTheChart() {
        ActivityYulan intro = start(ActivityYulan.class, tapTile("国际音标"));
        assertTrue(texts(intro).contains("48个"));
        intro.findViewById(R.id.continue_bt).performClick();
        Intent toChart = nextStarted();
        // opened from the chart, the introduction brings that chart back rather than a second one
        assertTrue((toChart.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        ActivityMainPtc chart = start(ActivityMainPtc.class, toChart);
        // The introduction finishes itself after starting the chart.
        assertTrue(intro.isFinishing());

        // the tabs switch the vowel and consonant panels; "介绍" opens the introduction again
        chart.findViewById(R.id.fuyin_bt).performClick();
        assertEquals(View.VISIBLE, chart.findViewById(R.id.fuyin_ll).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.yuanyin_ll).getVisibility());
        chart.findViewById(R.id.jieshao_bt).performClick();
        assertEquals(ActivityYulan.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lockRuleOpensTheSixFreeSoundsAndSendsTheRestToPayment() {
        // id_words posts are counted beforehand so that only new ones are compared.
        int asked = SERVER.posted("id_words").size();
        ActivityMainPtc chart = Robolectric.buildActivity(ActivityMainPtc.class).setup().get();
        // ll1 is the lock overlay shown while the book is not bought. tv_50438 is locked, so
        // tapping it opens payment and posts no word request.
        assertEquals(View.VISIBLE, chart.findViewById(R.id.ll1).getVisibility());
        chart.findViewById(R.id.tv_50438).performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(asked, SERVER.posted("id_words").size());

        // a bought book (status "1") hides the locks and loads any sound
        AppPrefs.setBookStatus(RuntimeEnvironment.getApplication(), "1");
        chart = Robolectric.buildActivity(ActivityMainPtc.class).setup().get();
        assertEquals(View.GONE, chart.findViewById(R.id.ll1).getVisibility());
        chart.findViewById(R.id.tv_50438).performClick();
        assertTrue(waitUntil(() -> SERVER.posted("id_words").size() == asked + 1));
        // The bought book posts that sound's word ids, and no screen has started by the time the
        // request is checked.
        assertEquals("58484,58361,58360", SERVER.posted("id_words").get(asked).get("ids"));
        assertEquals(null, nextStarted());
    }

    /** The sound files the stand-in serves, as the app asks for them. */
    static DataSource media(String dir, String file) {
        // The URL goes through the app's proxy, so it matches the data source the player receives.
        return DataSource.toDataSource(BaseMyApplication.getProxy().getProxyUrl("http://media.learnapp.example/files?dir=" + dir + "&filename=" + file));
    }

    @Test
    public void soundLessonRunsFromLearningToSpeakingAndBackToTheChart() {
        List<DataSource> played = new ArrayList<>();
        // The provider sees every data source any MediaPlayer gets, so collecting them shows which
        // clips were played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ActivityMainPtc chart = Robolectric.buildActivity(ActivityMainPtc.class).setup().get();
        // tv_50435 opens without payment, so its lesson loads and starts ActivityDoMain.
        chart.findViewById(R.id.tv_50435).performClick();

        // 跟我学: the sound with its two letter groups, their example words and the scene text
        ActivityDoMain learn = start(ActivityDoMain.class, waitForStarted());
        String shown = texts(learn);
        assertTrue(shown, shown.contains("ee") && shown.contains("ea") && shown.contains("tree") && shown.contains("发音时舌尖"));
        // en_l1 plays the sound itself and emp_iv2 plays an example word, giving ee.mp3 and
        // meat.mp3.
        learn.findViewById(R.id.en_l1).performClick();
        learn.findViewById(R.id.emp_iv2).performClick();
        assertTrue(played.contains(media("sound", "ee.mp3")) && played.contains(media("sound", "meat.mp3")));
        learn.findViewById(R.id.continue_bt).performClick();

        // 跟我读: each group's words with their meanings
        ActivityDoReadMain read = start(ActivityDoReadMain.class, nextStarted());
        shown = texts(read);
        assertTrue(shown, shown.contains("tree") && shown.contains("树木") && shown.contains("meat"));
        // Row 1 is "tree", and tapping its ll plays tree.mp3.
        row(read.findViewById(R.id.listview), 1).findViewById(R.id.ll).performClick();
        assertTrue(played.contains(media("sound", "tree.mp3")));
        read.findViewById(R.id.continue_bt).performClick();

        // 练一练: record the word, the recording is scored and shown as stars, and can be replayed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaSupport.quietMicrophone();
        ActivityDoFollowMain follow = start(ActivityDoFollowMain.class, nextStarted());
        ListView practice = follow.findViewById(R.id.listview);
        assertTrue(texts(follow).contains("see"));
        // Counting first makes the post at index scored the one this recording sends.
        int scored = SERVER.posted("audioscore").size();
        row(practice, 0).findViewById(R.id.fayin_iv).performClick();
        // The shared AudioRecorder reports STATUS_START once recording has begun; three buffers
        // are fed only after that.
        assertTrue(waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START));
        assertTrue(MediaSupport.waitForSound(3));
        row(practice, 0).findViewById(R.id.fayin_iv).performClick();
        // The second tap stops recording and sends the audio for scoring, and score_ll appears
        // with iv_s4 once the reply arrives.
        assertTrue(waitUntil(() -> row(practice, 0).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE));
        assertEquals("pcm", SERVER.posted("audioscore").get(scored).get("format"));
        assertEquals(View.VISIBLE, row(practice, 0).findViewById(R.id.iv_s4).getVisibility());
        follow.findViewById(R.id.continue_bt).performClick();

        // the quiz: the right answer is marked right
        ActivityDoExercise quiz = start(ActivityDoExercise.class, nextStarted());
        assertTrue(texts(quiz).contains("Which word has /iː/?"));
        quiz.findViewById(R.id.play_iv).performClick();
        assertTrue(played.contains(media("sound", "see.mp3")));
        ListView options = quiz.findViewById(R.id.listview);
        // Option 0 is the right answer, so its image becomes word_correct.
        row(options, 0).findViewById(R.id.ll).performClick();
        // getCreatedFromResId tells which mipmap the image was set from.
        assertEquals(R.mipmap.word_correct, shadowOf(((ImageView) row(options, 0).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        quiz.findViewById(R.id.continue_bt).performClick();

        // 看谁说的快, then back to the chart
        ActivityDoSayFast fast = start(ActivityDoSayFast.class, nextStarted());
        assertTrue(texts(fast).contains("tea"));
        fast.findViewById(R.id.continue_bt).performClick();
        assertNotNull(start(ActivityMainPtc.class, nextStarted()));
    }

    @Test
    public void wrongQuizAnswerIsMarkedWrongAndTheRightOneShown() {
        ActivityMainPtc chart = Robolectric.buildActivity(ActivityMainPtc.class).setup().get();
        chart.findViewById(R.id.tv_50435).performClick();
        Intent lesson = waitForStarted();
        // The quiz is built straight from the lesson intent's "datas" extra, skipping the earlier
        // screens of the chain.
        ActivityDoExercise quiz = Robolectric.buildActivity(ActivityDoExercise.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDoExercise.class).putExtra("datas", lesson.getStringExtra("datas"))).setup().get();
        ListView options = quiz.findViewById(R.id.listview);
        // iv_ll stays hidden until an answer is chosen.
        assertEquals(View.GONE, row(options, 0).findViewById(R.id.iv_ll).getVisibility());

        // Choosing option 1, a wrong one, marks it word_error, marks option 0 word_correct and
        // shows option 0's iv_ll; the wrong option's tv2 shows its meaning "坐下".
        row(options, 1).findViewById(R.id.ll).performClick();
        View wrong = row(options, 1);
        View right = row(options, 0);
        assertEquals(R.mipmap.word_error, shadowOf(((ImageView) wrong.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.word_correct, shadowOf(((ImageView) right.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, right.findViewById(R.id.iv_ll).getVisibility());
        assertEquals("坐下", ((TextView) wrong.findViewById(R.id.tv2)).getText().toString());
    }
}
