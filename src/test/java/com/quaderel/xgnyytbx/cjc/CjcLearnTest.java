/*
 * Drives the word pages of Activity2Word and the exercise-only LRActivityWord under Robolectric,
 * against the shared test server. Each test first runs CjcWordsTest.openWordList, after which
 * AppData.emptyString holds the unit's four words (cat, dog, bird, fish) as JSON. The learn screen
 * makes its pages from that JSON when it is built, so tests that change the words rewrite the JSON
 * first. Pages are reached through page(), which also makes the pager create the fragment.
 */
package com.quaderel.xgnyytbx.cjc;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.media.MediaSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.data.common.AppData;
import app.ui.main.exercise.SpellFragment;
import app.ui.main.exercise.Type3Fragment;
import app.ui.main.exercise.Type5Fragment;
import app.ui.main.exercise.WordDetailFragment;
import app.ui.main.exercise.WordDragFragment;
import app.ui.main.exercise.WordExerciseFragment;
import app.ui.main.exercise.WordExerciseFragment2;
import app.ui.main.exercise.WordReadFragment;
import common.data.json.JsonUtil;
import common.word.app.fragment.Type2Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "英语常见词": learning a unit's words page by page, and its exercises alone. */
@RunWith(RobolectricTestRunner.class)
public class CjcLearnTest extends AppTestSupport {

    /**
     * Sets the chosen-book state (page 1001, book 126, day mode) and gives every media file 100 ms
     * with no preparation delay. It also grants the recording permission and calls
     * MediaSupport.quietMicrophone for the read page.
     */
    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 126;
        BaseMyApplication.appSettings.nightMode = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaSupport.quietMicrophone();
    }

    /**
     * Selecting the item and idling the main looper lets the pager create that page's fragment and
     * view. The adapter's fragments list is then read at the same index, so it must hold one
     * fragment per page.
     */
    private static Fragment page(Activity2Word learn, int position) {
        learn.viewPager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return ((Activity2Word.WordPagerAdapter) learn.viewPager.getAdapter()).fragments.get(position);
    }

    @Test
    public void eachWordHasDetailReadSpellAndOneExercisePerKindAndTheLastPageLeadsToTheGame() {
        CjcWordsTest.openWordList();
        Activity2Word learn = Robolectric.buildActivity(Activity2Word.class, new Intent().putExtra("_position", 0)).setup().get();
        // cat, dog, bird: 3 + 6 pages each; fish has no sentence, so no items built on one (types 2, 3, 5): 3 + 3
        assertEquals(33, learn.viewPager.getAdapter().getCount());
        // The first page is cat's detail page, which shows its example sentence.
        assertTrue(texts(learn).contains("I have a cat."));
        // practice an example: 提示 shows the answer sentence
        View detail = page(learn, 0).getView();
        ((ViewGroup) detail.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.lianxi_iv).performClick();
        detail.findViewById(R.id.word_ts_bt).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tish_tv).getVisibility());
        Class<?>[] kinds = {WordDetailFragment.class, WordReadFragment.class, SpellFragment.class, WordExerciseFragment2.class,
                Type2Fragment.class, Type3Fragment.class, WordExerciseFragment.class, Type5Fragment.class, WordDragFragment.class};
        // Pages 0 to 8 are cat's nine pages in this order, so dog starts at 9, bird at 18 and fish
        // at 27 (27 + 6 = 33).
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], page(learn, i).getClass());
        }

        // read: record the word, the server scores it (129)
        View read = page(learn, 1).getView();
        read.findViewById(R.id.record_ib).performClick();
        // The first tap starts recording; half a second of looper time and a true result from
        // waitForSound must come before the second tap stops it.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(MediaSupport.waitForSound(3));
        read.findViewById(R.id.record_ib).performClick();
        TextView score = read.findViewById(R.id.score_tv);
        // The score arrives from the server on an HTTP thread, so the label is polled until it
        // reads 得分 followed by digits.
        assertTrue(waitUntil(() -> score.getText().toString().matches("得分\\d+")));
        assertTrue(SERVER.posted("audioscore").stream().anyMatch(p -> "pcm".equals(p.get("format"))));

        // spell: c, a, t in order
        View spell = page(learn, 2).getView();
        // Every key showing the letter is tapped, in the order c, a, t, so the answer row fills
        // from its first slot.
        ViewGroup keys = spell.findViewById(R.id.flowlayout);
        for (String letter : new String[]{"c", "a", "t"}) {
            for (int k = 0; k < keys.getChildCount(); k++) {
                if (((TextView) keys.getChildAt(k)).getText().toString().equals(letter)) keys.getChildAt(k).performClick();
            }
        }
        TextView first = (TextView) ((ViewGroup) spell.findViewById(R.id.iflowlayout)).getChildAt(0);
        assertEquals("c", first.getText().toString());
        // A right letter is drawn in the truegreen colour.
        assertEquals(learn.getResources().getColor(R.color.truegreen), first.getCurrentTextColor());

        // fish has no example sentence: its detail page records the example task as done (132)
        page(learn, 27);
        // Page 27 is 3 × 9, fish's first page, its detail page.
        assertTrue(texts(learn).contains("fish"));
        // The task report is sent in the background, so it is awaited: word id 10016 with
        // examplescore 3.
        assertTrue(waitUntil(() -> SERVER.posted("word_task").stream()
                .anyMatch(p -> "10016".equals(p.get("wordid")) && "3".equals(p.get("examplescore")))));

        // Page 32 is 27 + 5, the sixth and last of fish's pages.
        View last = page(learn, 32).getView();
        assertEquals(View.VISIBLE, last.findViewById(R.id.yx_rl).getVisibility());
        last.findViewById(R.id.yx_bt).performClick();
        assertEquals(ActivityCjcGameLian.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongChoiceIsMarkedAndTheRightOneShown() {
        CjcWordsTest.openWordList();
        Activity2Word learn = Robolectric.buildActivity(Activity2Word.class, new Intent().putExtra("_position", 0)).setup().get();
        // Page 6 is cat's WordExerciseFragment (kinds[6]); row 1 is dog, a wrong choice.
        View listen = page(learn, 6).getView();
        ListView options = listen.findViewById(R.id.listview);
        // options cat, dog, bird: cat is right
        options.getChildAt(1).findViewById(R.id.tv).performClick();
        ShadowLooper.idleMainLooper();
        // The wrong row shows the error image and the right row the correct image; the untouched
        // row's image stays hidden.
        assertEquals(R.mipmap.error, shadowOf(((android.widget.ImageView) options.getChildAt(1).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.correct, shadowOf(((android.widget.ImageView) options.getChildAt(0).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, options.getChildAt(2).findViewById(R.id.img).getVisibility());
        // the answer is locked: a second tap changes nothing
        options.getChildAt(0).findViewById(R.id.tv).performClick();
        ShadowLooper.idleMainLooper();
        // Dog still shows the error image after cat is tapped.
        assertEquals(R.mipmap.error, shadowOf(((android.widget.ImageView) options.getChildAt(1).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dragsWithFewerAnswersThanLinesStayOnResetAndSubmit() {
        CjcWordsTest.openWordList();
        List<Word> words = JsonUtil.fromJson(AppData.emptyString, Word.class);
        // cat's sentence drag (type 5) and picture drag (type 6) keep only their first answer
        for (Word.ContentItem item : words.get(0).getItems().subList(4, 6)) {
            // Splitting on the caret keeps only the text before the first one, so a^b becomes a.
            item.setText(item.getText().split("\\^")[0]);
        }
        // The JSON is written back before the activity is built, since the pages are made from it
        // at creation.
        AppData.emptyString = JsonUtil.toJson(words);
        Activity2Word learn = Robolectric.buildActivity(Activity2Word.class, new Intent().putExtra("_position", 0)).setup().get();
        View sentences = page(learn, 7).getView();
        // Page 7 is Type5Fragment, reset and then submitted; page 8, WordDragFragment, is
        // submitted too. The test asks only that no click throws and that the last toast is
        // 数据初始化失败!.
        sentences.findViewById(R.id.rt_bt).performClick();
        sentences.findViewById(R.id.sb_bt).performClick();
        page(learn, 8).getView().findViewById(R.id.sb_bt).performClick();
        assertEquals("数据初始化失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exercisesAloneShowOnlyTheExercisePagesOfAllWords() {
        CjcWordsTest.openWordList().bt3.performClick();
        // The third button asks for LRActivityWord, which is then built here without extras.
        assertEquals(LRActivityWord.class.getName(), nextStarted().getComponent().getClassName());
        LRActivityWord exercises = Robolectric.buildActivity(LRActivityWord.class).setup().get();
        // Only exercise pages remain: six each for cat, dog and bird and three for fish, 6 × 3 + 3
        // = 21.
        assertEquals(21, exercises.viewPager.getAdapter().getCount());
        assertTrue(texts(exercises).contains("单词练习1/4"));
        // Index 6 is the second word's first page, so the title moves from 1/4 to 2/4.
        exercises.viewPager.setCurrentItem(6);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(exercises).contains("单词练习2/4"));
    }

    @Test
    public void anExerciseOfAnUnknownKindIsLeftOutAndBackWithoutWordsLeavesTheScreen() {
        CjcWordsTest.openWordList();
        List<Word> words = JsonUtil.fromJson(AppData.emptyString, Word.class);
        words.get(0).getItems().get(0).setMime("7");
        AppData.emptyString = JsonUtil.toJson(words);
        Activity2Word learn = Robolectric.buildActivity(Activity2Word.class, new Intent().putExtra("_position", 0)).setup().get();
        // A mime of 7 gives no page, so cat loses one page: 33 becomes 32, and Type2Fragment moves
        // from page 4 to page 3.
        assertEquals(32, learn.viewPager.getAdapter().getCount());
        assertEquals(Type2Fragment.class, page(learn, 3).getClass());

        AppData.emptyString = null;
        // With no word JSON at all the activity still starts; a full back press, down then up,
        // must finish it.
        Activity2Word empty = Robolectric.buildActivity(Activity2Word.class, new Intent().putExtra("_position", 0)).setup().get();
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());
    }
}
