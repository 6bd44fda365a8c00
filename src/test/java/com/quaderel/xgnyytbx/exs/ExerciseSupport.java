package com.quaderel.xgnyytbx.exs;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import common.data.json.JsonUtil;

import static com.quaderel.xgnyytbx.AppTestSupport.waitForStarted;
import static com.quaderel.xgnyytbx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

/**
 * What the exercise tests share: the signed-in user whose chosen book has tests (as the login leaves
 * it), and a user's hands on the test pages (tap an option, tap word or letter tiles, drag a word).
 */
final class ExerciseSupport {
    private ExerciseSupport() {
    }

    static void signIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 127;
        BaseMyApplication.appSettings.nightMode = false;
        Book book = new Book();
        book.setId("127");
        book.setName("新概念英语青少版");
        book.setGrade("1A");
        book.has_textbook = "1";
        book.has_exer = "1";
        AppPrefs.setUserId(RuntimeEnvironment.getApplication(), "1001");
        AppPrefs.setBookId(RuntimeEnvironment.getApplication(), "127");
        AppPrefs.setBook(RuntimeEnvironment.getApplication(), JsonUtil.toJson(book));
    }

    /** Opens the book's first test unit as the unit grid does and returns the test screen. */
    static ActivityExercise openFirstUnit() {
        ExerciseUnitActivity units = Robolectric.buildActivity(ExerciseUnitActivity.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() > 0));
        grid.getChildAt(0).performClick();
        return Robolectric.buildActivity(ActivityExercise.class, waitForStarted()).setup().visible().get();
    }

    /**
     * Answers a page of the unit's test by its exercise type and submits the page where it has a
     * submit button. When right is false the choice pages take another option, the picture page gets
     * two words swapped and its last picture left empty, the cloze page its second blank left empty
     * and the letter page a wrong letter; the other pages are always answered rightly.
     */
    static void answer(View page, String type, boolean right) {
        switch (type) {
            case "1":
            case "4":
                row(page, R.id.listview, right ? 0 : 1).findViewById(R.id.tv).performClick();
                break;
            case "2":
                ((ViewGroup) page.findViewById(R.id.gridView)).getChildAt(1).performClick();
                break;
            case "3":
                tiles(page, "I", "have", "a", "cat");
                break;
            case "5":
                drag(page, 0, "cat");
                drag(page, 1, "dog");
                break;
            case "6":
                drag(page, 0, right ? "cat" : "dog");
                drag(page, 1, right ? "dog" : "cat");
                if (right) {
                    drag(page, 2, "bird");
                }
                break;
            case "9":
                drag(page, 0, "cat");
                if (right) {
                    drag(page, 1, "black");
                }
                break;
            case "10":
                tiles(page, "I", "have", "a", "cat");
                break;
            case "11":
                tiles(page, right ? "c" : "h", "a", "t");
                break;
            case "12":
                tiles(page, "These", "are", "cats");
                break;
            case "13":
                tiles(page, "i", "s", "d", "o", "g");
                break;
        }
        View submit = page.findViewById(R.id.submit_bt) != null ? page.findViewById(R.id.submit_bt) : page.findViewById(R.id.sb_bt);
        if (submit != null) {
            submit.performClick();
        }
    }

    /** Shows page i of the test's pager, as a swipe does, and returns its view. */
    static View show(ActivityExercise test, int i) {
        test.viewPager.setCurrentItem(i);
        ShadowLooper.idleMainLooper();
        return ((ActivityExercise.ExercisePagerAdapter) test.viewPager.getAdapter()).fragments.get(i).getView();
    }

    /** Answers every page (the first one wrongly when firstWrong) and submits from the last page. */
    static void takeTest(ActivityExercise test, boolean firstWrong) {
        for (int i = 0; i < AppData.readerTabs.size(); i++) {
            answer(show(test, i), AppData.readerTabs.get(i).getPrompt(), !(firstWrong && i == 0));
        }
        test.findViewById(R.id.result_bt).performClick();
    }

    static View row(View page, int listId, int i) {
        return ((ViewGroup) page.findViewById(listId)).getChildAt(i);
    }

    /** Taps the word or letter tiles with these texts, in this order. */
    static void tiles(View page, String... words) {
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

    /** Long-presses the tile with this word and drops it on row or cell i of the page. */
    static void drag(View page, int i, String word) {
        ViewGroup tiles = page.findViewById(R.id.flowlayout);
        for (int k = 0; k < tiles.getChildCount(); k++) {
            if (word.equals(tiles.getChildAt(k).getTag()) && tiles.getChildAt(k).getVisibility() == View.VISIBLE) {
                tiles.getChildAt(k).performLongClick();
                break;
            }
        }
        View list = page.findViewById(R.id.listview) != null ? page.findViewById(R.id.listview) : page.findViewById(R.id.gridView);
        View target = ((ViewGroup) list).getChildAt(i);
        ClipData data = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(word));
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(data.getDescription()).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(data).setClipDescription(data.getDescription()).build());
    }
}
