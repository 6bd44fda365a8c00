/*
 * Opens ActivityMain with a chosen book through mainWithBook and checks three things. The tile
 * labels and their order depend on the book id, the tiles and both header buttons start their
 * screens, and the back key exits only on a second press. Tiles are built straight from the grid's
 * adapter, not taken from laid-out children.
 */
package com.quaderel.xgnyytbx.start;

import android.os.Process;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.bk.BookActivity;
import com.quaderel.xgnyytbx.myu.ActivityCenterMyUser;
import com.quaderel.xgnyytbx.vd.ActivityVidUn;
import com.quaderel.xgnyytbx.wd.ActivityHomeWd;
import com.quaderel.xgnyytbx.zm.MainZimuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends StartSupport {

    /**
     * Builds one fresh view per adapter position with a null convertView, so every tile exists
     * whether or not the grid has laid it out; clicks on these views reach the listeners the
     * adapter attaches.
     */
    private static List<View> tiles(ActivityMain main) {
        List<View> tiles = new ArrayList<>();
        ListAdapter adapter = main.gridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            tiles.add(adapter.getView(i, null, main.gridView));
        }
        return tiles;
    }

    /**
     * Keeps adapter order, so comparing with an expected list checks the order as well as the
     * labels.
     */
    private static List<String> labels(List<View> tiles) {
        List<String> labels = new ArrayList<>();
        for (View tile : tiles) {
            labels.add(((TextView) tile.findViewById(R.id.tv)).getText().toString());
        }
        return labels;
    }

    @Test
    public void theChildrensBookShowsItsTilesAndEachOpensItsArea() {
        ActivityMain main = mainWithBook(126);
        assertEquals("新概念英语少儿版 入门级", text(main, R.id.title_tv));
        // no banner for a book that is not activated
        assertFalse(main.findViewById(R.id.viewPager).isShown());
        List<View> tiles = tiles(main);
        assertEquals(Arrays.asList("英语字母入门学习", "自然拼读课堂", "经典童谣", "英语常见词", "国际音标", "绘本故事",
                "课文详解", "视频课程", "边学边唱", "同步测验", "单词游戏"), labels(tiles));

        // Index 7 is the eighth label asserted above; it starts its screen at once, so nextStarted
        // is enough, while the letters tile needs waitForStarted.
        tiles.get(7).performClick();
        assertEquals(ActivityVidUn.class.getName(), started(nextStarted()));
        // the letters need the units first (130), then open
        tiles.get(0).performClick();
        assertEquals(MainZimuActivity.class.getName(), started(waitForStarted()));

        // left_ll and right_ll in the header open the user centre and the book choice.
        main.findViewById(R.id.left_ll).performClick();
        assertEquals(ActivityCenterMyUser.class.getName(), started(nextStarted()));
        main.findViewById(R.id.right_ll).performClick();
        assertEquals(BookActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void anotherBookStartsWithTheWordTileAndBackTwiceExits() {
        ActivityMain main = mainWithBook(127);
        // Book 127 gets a shorter grid with a different first tile, so tile indices are not shared
        // between books; tile 0 here opens the word home.
        List<View> tiles = tiles(main);
        assertEquals(Arrays.asList("趣背单词", "国际音标", "绘本故事", "课文详解", "视频课程", "边学边唱", "同步测验", "单词游戏"),
                labels(tiles));
        tiles.get(0).performClick();
        assertEquals(ActivityHomeWd.class.getName(), started(nextStarted()));

        // The first press only shows a toast with the app name and keeps the process alive; the
        // second kills it, as ShadowProcess records.
        main.onBackPressed();
        assertEquals("再按一次退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
