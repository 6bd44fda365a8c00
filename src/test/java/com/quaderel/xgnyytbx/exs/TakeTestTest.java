package com.quaderel.xgnyytbx.exs;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.data.common.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TakeTestTest extends AppTestSupport {

    @Before
    public void signedIn() {
        ExerciseTests.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void explore() {
        ExerciseUnitActivity units = Robolectric.buildActivity(ExerciseUnitActivity.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 3));
        grid.getChildAt(0).performClick();
        waitForStarted();
        ActivityExercise test = Robolectric.buildActivity(ActivityExercise.class).setup().visible().get();
        ActivityExercise.ExercisePagerAdapter pages = (ActivityExercise.ExercisePagerAdapter) test.viewPager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            View page = show(test, i);
            switch (AppData.readerTabs.get(i).getPrompt()) {
                case "1": tap(row(page, R.id.listview, 1), R.id.tv); break;
                case "2": grid(page).getChildAt(1).performClick(); break;
                case "3": chips(page, "I", "have", "a", "cat"); page.findViewById(R.id.submit_bt).performClick(); break;
                case "4": tap(row(page, R.id.listview, 0), R.id.tv); break;
                case "5": drag(page, 0, "cat"); drag(page, 1, "dog"); page.findViewById(R.id.sb_bt).performClick(); break;
                case "6": drag(page, 0, "cat"); drag(page, 1, "dog"); drag(page, 2, "bird"); page.findViewById(R.id.sb_bt).performClick(); break;
                case "9": drag(page, 0, "cat"); drag(page, 1, "black"); page.findViewById(R.id.sb_bt).performClick(); break;
                case "10": chips(page, "I", "have", "a", "cat"); page.findViewById(R.id.submit_bt).performClick(); break;
                case "11": chips(page, "c", "a", "t"); page.findViewById(R.id.submit_bt).performClick(); break;
                case "12": chips(page, "These", "are", "cats"); page.findViewById(R.id.submit_bt).performClick(); break;
                case "13": chips(page, "i", "s", "d", "o", "g"); page.findViewById(R.id.submit_bt).performClick(); break;
            }
            ShadowLooper.idleMainLooper();
            System.out.println("PAGE " + i + " answered=" + AppData.readerTabs.get(i).isAnswered() + " right=" + AppData.readerTabs.get(i).isRevealed() + " ua=" + AppData.readerTabs.get(i).getUserAnswer());
            TakeTestTest.dump(page, " ");
        }
        test.findViewById(R.id.result_bt).performClick();
        assertTrue(waitUntil(() -> !SERVER.posted("submitjsontest").isEmpty()));
        ShadowLooper.idleMainLooper();
        waitUntil(() -> false);
        System.out.println(texts(test));
        System.out.println(SERVER.posted("submitjsontest"));
    }

    static View show(ActivityExercise test, int i) {
        test.viewPager.setCurrentItem(i);
        ShadowLooper.idleMainLooper();
        return ((ActivityExercise.ExercisePagerAdapter) test.viewPager.getAdapter()).fragments.get(i).getView();
    }

    static View row(View page, int listId, int i) {
        return ((ViewGroup) page.findViewById(listId)).getChildAt(i);
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    static GridView grid(View page) {
        return page.findViewById(R.id.gridView);
    }

    /** Taps the word/letter tiles with these texts, in order. */
    static void chips(View page, String... words) {
        ViewGroup tiles = page.findViewById(R.id.flowlayout);
        for (String w : words) {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (((TextView) tiles.getChildAt(i)).getText().toString().equals(w)) {
                    tiles.getChildAt(i).performClick();
                    break;
                }
            }
        }
    }

    /** Long-presses the tile with this word and drops it on row/cell i of the page's list or grid. */
    static void drag(View page, int i, String word) {
        ViewGroup tiles = page.findViewById(R.id.flowlayout);
        for (int k = 0; k < tiles.getChildCount(); k++) {
            if (word.equals(tiles.getChildAt(k).getTag())) {
                tiles.getChildAt(k).performLongClick();
                break;
            }
        }
        View list = page.findViewById(R.id.listview) != null ? page.findViewById(R.id.listview) : page.findViewById(R.id.gridView);
        View target = ((ViewGroup) list).getChildAt(i);
        ClipData data = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(word));
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(data.getDescription()).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(data).setClipDescription(data.getDescription()).build());
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((ViewGroup) v).getChildCount() > 6)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }
}
