/*
 * Drives Activity2Word, the learn pager, as user 5104 on unit 1271, started from a row of the word
 * list. Tests check the page count, the detail page with its dialogs, the practice panel and the
 * back key, and favourites shown on the next list load. They also check pages dropped or refused
 * when the word data in AppData.emptyString is edited before the pager opens. The last test checks
 * answers on the exercise pages up to the games button on the last page.
 */
package com.quaderel.xgnyytbx.wd;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.core.data.model.WordEntry;
import app.data.common.AppData;
import common.data.json.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learn pager: per word the detail, read and spell pages, then one page per exercise item. */
@RunWith(RobolectricTestRunner.class)
public class WordLearnTest extends WordFlowSupport {

    @Override
    protected int userId() {
        return 5104;
    }

    /**
     * Opens the list, waits for its five rows, clicks the given row and builds the pager from the
     * intent that click started; the pager then holds the words from that row to the end of the
     * unit.
     */
    private Activity2Word learn(int row) {
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.listview.getChildAt(row).performClick();
        Intent intent = nextStarted();
        return Robolectric.buildActivity(Activity2Word.class, intent).setup().get();
    }

    @Test
    public void detailPageShowsTheWordItsDialogsAndTheFavouriteIsKept() {
        Activity2Word pager = learn(0);
        // detail, read, spell, then six exercise items for each word with an example, three for fish
        assertEquals(42, pager.viewPager.getAdapter().getCount());
        View detail = page(pager, 0);
        String screen = texts(pager);
        assertTrue(screen.contains("单词趣背1/5") && screen.contains("cat") && screen.contains("/kæt/") && screen.contains("n. 猫"));
        assertTrue(screen.contains("I have a cat.") && screen.contains("这只猫是黑色的。"));
        assertTrue(screen.contains("kitten 小猫") && screen.contains("a black cat"));

        // synonyms analysis (140) and a word group (141)
        ((View) detail.findViewById(R.id.tongyici_tv)).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("近义词辨析:cat / dog", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((View) detail.findViewById(R.id.tongleici_tv)).performClick();
        assertTrue(waitUntil(() -> "a black cat".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()))));
        ShadowDialog.getLatestDialog().dismiss();

        // the practice panel of an example; back closes it first
        ViewGroup sentences = detail.findViewById(R.id.listview);
        sentences.getChildAt(0).findViewById(R.id.lianxi_iv).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sentence_sv).getVisibility());
        // onKeyDown returns true because back is used to hide the open practice panel, and the
        // pager does not finish.
        assertTrue(pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, detail.findViewById(R.id.sentence_sv).getVisibility());
        assertFalse(pager.isFinishing());

        // favourite (142), shown on the next load of the list
        detail.findViewById(R.id.rt_ll).performClick();
        assertTrue(waitUntil(() -> "已添加收藏！".equals(ShadowToast.getTextOfLatestToast())));
        List<Map<String, String>> favourites = SERVER.posted("addword");
        // The last addword post carries book id 127; in a fresh list only cat, in row 0, shows the
        // collect icon.
        assertEquals("127", favourites.get(favourites.size() - 1).get("bookid"));
        ActivityWordList again = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> again.listview.getChildCount() == 5));
        assertEquals(View.VISIBLE, again.listview.getChildAt(0).findViewById(R.id.collect_iv).getVisibility());
        assertEquals(View.GONE, again.listview.getChildAt(1).findViewById(R.id.collect_iv).getVisibility());
    }

    @Test
    public void anUnknownExerciseKindGetsNoPageAndBackOnAnEmptyListStays() {
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.listview.getChildAt(4).performClick();
        Intent intent = nextStarted();
        List<WordEntry> words = JsonUtil.parseList(AppData.emptyString, WordEntry.class);
        // The pager started from row 4 holds only that last word, so only its item count and its
        // first item's hint matter.
        int items = words.get(4).getItems().size();
        words.get(4).getItems().get(0).setHint("7");
        AppData.emptyString = JsonUtil.toJson(words);
        Activity2Word pager = Robolectric.buildActivity(Activity2Word.class, intent).setup().get();
        // detail, read, spell and the items of a kind it knows
        assertEquals(3 + items - 1, pager.viewPager.getAdapter().getCount());
        // Page 3 is the first exercise page left after the dropped item, and it still shows its
        // title.
        assertTrue(page(pager, 3).findViewById(R.id.title_tv).isShown());

        // the learn button of a unit without words
        AppData.emptyString = "[]";
        Activity2Word empty = Robolectric.buildActivity(Activity2Word.class, intent.putExtra("_position", 0)).setup().get();
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, empty.viewPager.getAdapter().getCount());
    }

    @Test
    public void sentenceDragsWithoutTranslationOrWithFewerAnswersStay() {
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, unit("1271")).setup().get();
        assertTrue(waitUntil(() -> list.listview.getChildCount() == 5));
        list.listview.getChildAt(0).performClick();
        Intent intent = nextStarted();
        // the sentence drags (hint 5): cat's lines lose their translation, dog keeps one answer for two lines
        List<WordEntry> words = JsonUtil.parseList(AppData.emptyString, WordEntry.class);
        WordEntry.PageItem cat = words.get(0).getItems().get(4);
        WordEntry.PageItem dog = words.get(1).getItems().get(4);
        assertEquals("5", cat.getHint());
        // The regex cuts everything after a caret up to the line end, leaving each of cat's remark
        // lines with its text and a bare caret.
        cat.setRemark(cat.getRemark().replaceAll("\\^[^\r\n]*", "^"));
        dog.setKeyword(dog.getKeyword().split("\\^")[0]);
        AppData.emptyString = JsonUtil.toJson(words);
        Activity2Word pager = Robolectric.buildActivity(Activity2Word.class, intent).setup().get();

        // Page 7 is cat's drag item, 3 fixed pages plus item index 4; dog's drag item is at page
        // 16, after cat's 9 pages plus 3 + 4.
        View catDrag = page(pager, 7);
        assertEquals(2, ((ViewGroup) catDrag.findViewById(R.id.listview)).getChildCount());
        View dogDrag = page(pager, 16);
        dogDrag.findViewById(R.id.sb_bt).performClick();
        // With fewer answers than lines, submitting only shows the initialisation-failure toast.
        assertEquals("数据初始化失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exercisePagesCheckTheAnswerAndTheLastOneOpensTheGames() {
        Activity2Word pager = learn(2);
        // bird: detail 0, read 1, spell 2, then hint 1 (choose the word for the picture) at 3
        View choose = page(pager, 3);
        ViewGroup options = choose.findViewById(R.id.listview);
        // right ends at the row whose text is bird, and wrong ends at the last other row.
        int wrong = -1;
        int right = -1;
        for (int i = 0; i < options.getChildCount(); i++) {
            String option = ((TextView) options.getChildAt(i).findViewById(R.id.tv)).getText().toString();
            if (option.equals("bird")) {
                right = i;
            } else {
                wrong = i;
            }
        }
        // Tapping a wrong option shows the error mark on that row and the correct mark on bird's
        // row.
        options.getChildAt(wrong).findViewById(R.id.tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, options.getChildAt(wrong).findViewById(R.id.img).getVisibility());
        assertEquals(R.mipmap.error, shadowOf(((android.widget.ImageView) options.getChildAt(wrong).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.correct, shadowOf(((android.widget.ImageView) options.getChildAt(right).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

        // hint 3 (put the words in order): the right order
        View order = page(pager, 5);
        for (String word : new String[]{"The", "bird", "can", "fly."}) {
            tapKey(order, R.id.flowlayout, word);
        }
        // The fourth blank, filled by the last tap, takes the truegreen text color.
        TextView lastBlank = (TextView) ((ViewGroup) order.findViewById(R.id.iflowlayout)).getChildAt(3);
        assertEquals(pager.getResources().getColor(R.color.truegreen), lastBlank.getCurrentTextColor());
        // the last page (after fish's 6 and duck's 9) offers the word games
        View last = page(pager, 23);
        View games = last.findViewById(R.id.yx_bt);
        assertTrue(games.isShown());
        games.performClick();
        assertEquals(ActivityGameUnitList.class.getName(), nextStarted().getComponent().getClassName());
    }
}
