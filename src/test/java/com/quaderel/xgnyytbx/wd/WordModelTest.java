package com.quaderel.xgnyytbx.wd;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.media.MediaSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.base.common.util.AudioRecorder;
import app.core.data.model.WordEntry;
import app.data.common.AppData;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The word model of this flow: what the list reads from a row reaches the pages under the names
 * they read (media prefixes, item fields), the pages hand the list back through AppData, and
 * what was studied shows on the next load.
 */
@RunWith(RobolectricTestRunner.class)
public class WordModelTest extends WordFlowSupport {

    @Override
    protected int userId() {
        return 5105;
    }

    @Test
    public void mediaAndItemsReachThePagesAndStudyingShowsOnTheNextLoad() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaSupport.quietMicrophone();
        ActivityController<ActivityHomeWd> homeController = Robolectric.buildActivity(ActivityHomeWd.class).setup();
        ActivityHomeWd home = homeController.get();
        assertTrue(waitUntil(() -> home.gridView.getChildCount() == 3));
        home.gridView.getChildAt(0).performClick();
        ActivityController<ActivityWordList> listController = Robolectric.buildActivity(ActivityWordList.class, nextStarted()).setup();
        ActivityWordList list = listController.get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.listview.getChildAt(0).performClick();
        Activity2Word pager = Robolectric.buildActivity(Activity2Word.class, nextStarted()).setup().get();

        // the word's two audios and an example's audio, each on its own prefix
        View detail = page(pager, 0);
        assertTrue(played.contains(media("cat.mp3")));
        detail.findViewById(R.id.audio_iv_2).performClick();
        assertTrue(played.contains(media("cat_us.mp3")));
        ((ViewGroup) detail.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.iv).performClick();
        assertTrue(played.contains(media("cat_s1.mp3")));
        // an exercise item's question, options and audio (hint 4: listen and choose)
        played.clear();
        View listen = page(pager, 6);
        String screen = texts(pager);
        assertTrue(screen.contains("Listen and choose.") && screen.contains("dog") && screen.contains("bird"));
        assertTrue(waitUntil(() -> played.contains(media("cat.mp3"))));

        // study cat: an example, the reading and the spelling
        page(pager, 0);
        ((ViewGroup) detail.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.lianxi_iv).performClick();
        for (String word : new String[]{"I", "have", "a", "cat."}) {
            tapKey(detail, R.id.flowlayout, word);
        }
        List<WordEntry> handedBack = JsonUtil.parseList(AppData.emptyString, WordEntry.class);
        assertEquals("1", handedBack.get(0).getNote());
        View read = page(pager, 1);
        read.findViewById(R.id.record_ib).performClick();
        assertTrue(waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START));
        assertTrue(MediaSupport.waitForSound(3));
        read.findViewById(R.id.record_ib).performClick();
        assertTrue(waitUntil(() -> ((TextView) read.findViewById(R.id.score_tv)).getText().toString().matches("得分\\d+")));
        View spell = page(pager, 2);
        for (String letter : new String[]{"c", "a", "t"}) {
            tapKey(spell, R.id.flowlayout, letter);
        }
        assertTrue(waitUntil(() -> SERVER.posted("word_task").stream().filter(t -> "5105".equals(t.get("userid"))).count() == 3));

        // back on the list: cat has one trophy, from the list handed back and on the next load
        listController.pause().resume();
        assertTrue(texts(list).contains("单奖杯1"));
        ActivityWordList next = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> next.listview.getChildCount() == 5));
        assertTrue(texts(next).contains("单奖杯1"));
        // and back on the units, the unit counts one learned word (159)
        homeController.pause().resume();
        assertTrue(waitUntil(() -> texts(home).contains("1/5")));
        assertTrue(texts(home).contains("共有9个词，已学1个。"));
    }
}
