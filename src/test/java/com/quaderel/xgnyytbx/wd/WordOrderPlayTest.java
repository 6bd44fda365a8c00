/*
 * Starts play-in-order from the unit's word list and checks that the first word's texts and audio
 * are shown. It then checks that reading settings chosen on their own screen take effect when the
 * player resumes. It also checks that the counter advances only after a word's audio and the pause
 * between words. Timing is driven by idling Robolectric's main looper by fixed amounts. A second
 * test starts the player with an empty handed-on word list and expects an error toast and the
 * screen finishing.
 */
package com.quaderel.xgnyytbx.wd;

import android.content.Intent;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.cjc.ActivityWordRdSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.data.common.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Play in order: each word's audio with its picture, pause and the reading settings it obeys. */
@RunWith(RobolectricTestRunner.class)
public class WordOrderPlayTest extends WordFlowSupport {

    @Override
    protected int userId() {
        return 5103;
    }

    @Test
    public void playsTheWordsInOrderWithTheChosenSettingsAndPauses() {
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.bt1.performClick();
        Intent intent = nextStarted();

        ActivityController<ActivityWordOPlay> controller = Robolectric.buildActivity(ActivityWordOPlay.class, intent).setup();
        ActivityWordOPlay play = controller.get();
        assertEquals("1/5", play.index_tv.getText().toString());
        assertEquals("cat", play.tv1.getText().toString());
        assertEquals("/kæt/", play.tv2.getText().toString());
        assertEquals("n. 猫", play.tv3.getText().toString());
        // the word's audio through the proxy, on the prefix the list row carried
        assertEquals(media("cat.mp3"), played.get(0));

        // reading settings: read each word once
        play.right_ll.performClick();
        // Opening the settings leaves the player idle: its button still offers play.
        assertEquals("播放", play.bt1.getText().toString());
        Intent settings = nextStarted();
        assertEquals(ActivityWordRdSettings.class.getName(), settings.getComponent().getClassName());
        ActivityWordRdSettings rd = Robolectric.buildActivity(ActivityWordRdSettings.class, settings).setup().get();
        rd.findViewById(R.id.cs0_ll).performClick();
        rd.findViewById(R.id.jg1_ll).performClick();
        rd.finish();
        // The player is paused and resumed, as returning from the settings screen would do, so it
        // takes up the new settings before play is tapped.
        controller.pause().resume();

        play.bt1.performClick();
        assertEquals("暂停", play.bt1.getText().toString());
        // cat ends after 100 ms, the 2 s pause between words passes, and dog starts
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // 2000 ms falls short of cat's 100 ms plus the 2000 ms pause, so the counter stays on 1/5.
        // Another 150 ms brings the total to 2150, past 2100, and dog is shown.
        assertEquals("1/5", play.index_tv.getText().toString());
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals("2/5", play.index_tv.getText().toString());
        assertEquals("dog", play.tv1.getText().toString());

        // pause, tapped while the screen waits after dog: playback stays on this word
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        play.bt1.performClick();
        assertEquals("播放", play.bt1.getText().toString());
        // 2500 ms is longer than the 2000 ms pause, so only the pause tap keeps the counter on
        // dog.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("2/5", play.index_tv.getText().toString());
    }

    @Test
    public void withoutWordsThePlayerScreenCloses() {
        AppData.emptyString = "";
        ActivityWordOPlay play = Robolectric.buildActivity(ActivityWordOPlay.class).setup().get();
        assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }
}
