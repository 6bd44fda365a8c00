/*
 * Hosts a swipeable sequence of study pages for a list of words: for each word from a starting
 * index there is a detail page, a read page and a spell page, then one exercise page per distinct
 * exercise type among that word's items. The word list arrives as JSON in the static
 * AppData.emptyString, and every change reported back by a page is written there again.
 * initFragemntData builds two parallel lists, the fragment instances and string keys such as
 * "4_read" or "4_type2_1". WordPagerAdapter decodes the key at a page position to choose the
 * fragment's class and to load it with its word index and item index.
 */
package com.quaderel.xgnyytbx.cjc;

import app.data.common.AppData;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.ety.Word;
import common.word.app.fragment.Type2Fragment;
import app.ui.main.exercise.WordDetailFragment;
import app.ui.main.exercise.WordDragFragment;
import app.ui.main.exercise.WordExerciseFragment;
import app.ui.main.exercise.WordExerciseFragment2;
import app.ui.main.exercise.WordReadFragment;
import app.ui.main.exercise.SpellFragment;
import app.ui.main.exercise.Type3Fragment;
import app.ui.main.exercise.Type5Fragment;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

@ContentView(R.layout.word_detail_activity)
public class Activity2Word extends BaseActivity implements WordDetailFragment.OnDetailDataChangeListener, WordReadFragment.OnReadBundleDataChangeListener, SpellFragment.OnBackKeyListener {
    public Bundle bundle;
    //    fragment数量
    private int fragment_length = 0;
    //    词语跳转时的初始命题
    private int _position;


    private List<Word> wordArrayList;

    private WordPagerAdapter myFragmentAdapter;

    private ArrayList<Fragment> mFragments;
    //    所有fragment的命题
    private List<String> positionlist = new ArrayList<>();


    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;

    @Override
    public void initImmersionBar() {
        // Lays the toolbar out below the status bar and switches the status bar to dark icons, for
        // a light background.
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    /**
     * @Description: 处理数据改变
     */
    @Override
    public void OnDetailDataChanged(List<Word> wordArrayList) {
        // The three data-change callbacks do the same thing. Each stores the new list,
        // reserialises it into the shared static string so later readers see the edit, and hands
        // it to the adapter. Pages pick up the new list only when getItem next loads them.
        this.wordArrayList = wordArrayList;
        AppData.emptyString = JsonUtil.toJson(wordArrayList);
        myFragmentAdapter.setWords(this.wordArrayList);

    }

    public void OnReadDataChanged(List<Word> wordArrayList) {
        this.wordArrayList = wordArrayList;
        AppData.emptyString = JsonUtil.toJson(wordArrayList);
        myFragmentAdapter.setWords(this.wordArrayList);

    }

    public void OnSpellDataChanged(List<Word> wordArrayList) {
        this.wordArrayList = wordArrayList;
        AppData.emptyString = JsonUtil.toJson(wordArrayList);
        myFragmentAdapter.setWords(this.wordArrayList);

    }

    @Override
    public void initData() {
        bundle = getIntent().getExtras();
        _position = bundle.getInt("_position", 0);
        // With no stored JSON, only a toast is shown. mFragments, the keys and the adapter are
        // then never built, so the pager stays empty.
        if (AppData.emptyString != null && !AppData.emptyString.equals("")) {
            wordArrayList = JsonUtil.fromJson(AppData.emptyString, Word.class);
            mFragments = new ArrayList<>();

            initFragemntData(_position, wordArrayList);
        } else {
            ToastUtil.show("数据错误！");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes one pass to drop duplicate exercise types and a second to build pages. Example: start
     * = 1, word 1 with item mimes [1,1,4] and word 2 with no items. The first pass leaves word 1
     * with [1,4]. Keys become 1_detail, 1_read, 1_spell, 1_type1_0, 1_type4_1, 2_detail, 2_read,
     * 2_spell, so fragment_length = 5 + 3 = 8.
     */
    public void initFragemntData(int start, List<Word> words) {
        List<String> mimes;
        // 去掉同一词语中题型重复的练习
        for (int p = start; p < words.size(); p++) {

            if (words.get(p).getItems() != null && words.get(p).getItems().size() > 0) {
                mimes = new ArrayList<>();
                for (int q = 0; q < words.get(p).getItems().size(); q++) {
                    if (mimes.contains(words.get(p).getItems().get(q).getMime())) {
                        // Removing in place shifts later items down, so q is stepped back to
                        // re-read the same index. Only the first item of each mime is kept.
                        words.get(p).getItems().remove(q);
                        q--;
                    } else mimes.add(words.get(p).getItems().get(q).getMime());
                }
            }
        }
        for (int i = start; i < words.size(); i++) {
            positionlist.add(i + "_detail");
            positionlist.add(i + "_read");
            positionlist.add(i + "_spell");
            Fragment fragment0 = new WordDetailFragment();
            mFragments.add(fragment0);
            fragment0 = new WordReadFragment();
            mFragments.add(fragment0);
            fragment0 = new SpellFragment();
            mFragments.add(fragment0);
            if (words.get(i).getItems() != null && words.get(i).getItems().size() > 0) {
                // Counts every item up front. Each item with an unhandled mime later undoes its
                // share by removing its key and decrementing the count.
                fragment_length = fragment_length + 3 + words.get(i).getItems().size();
                for (int j = 0; j < words.get(i).getItems().size(); j++) {
                    String type = words.get(i).getItems().get(j).getMime();
                    // j is the item's index in the deduplicated list, so the index read back from
                    // the key still points at the right item even when an unknown mime before it
                    // was skipped.
                    positionlist.add(i + "_type" + type + "_" + j);
                    if (type.equals("1")) {
                        fragment0 = new WordExerciseFragment2();
                        mFragments.add(fragment0);
                        continue;
                    }
                    if (type.equals("2")) {
                        fragment0 = new Type2Fragment();
                        mFragments.add(fragment0);
                        continue;
                    }
                    if (type.equals("3")) {
                        fragment0 = new Type3Fragment();
                        mFragments.add(fragment0);
                        continue;
                    }
                    if (type.equals("4")) {
                        fragment0 = new WordExerciseFragment();
                        mFragments.add(fragment0);
                        continue;
                    }
                    if (type.equals("5")) {
                        fragment0 = new Type5Fragment();
                        mFragments.add(fragment0);
                        continue;
                    }
                    if (type.equals("6")) {
                        fragment0 = new WordDragFragment();
                        mFragments.add(fragment0);
                        continue;
                    }
                    // No page was added for this mime, so its key is dropped to keep positionlist
                    // and mFragments aligned index for index.
                    positionlist.remove(positionlist.size() - 1);
                    fragment_length--;
                }
            } else fragment_length = fragment_length + 3;

        }
        // The adapter gets the same list objects that were just built. Page k returns
        // mFragments.get(k), and the count is fragment_length.
        myFragmentAdapter = new WordPagerAdapter(words, getSupportFragmentManager(), mFragments, fragment_length);
        viewPager.setAdapter(myFragmentAdapter);

    }

    /**
     * Returns the prebuilt fragments instead of making new ones. Each time the pager asks for a
     * position, the fragment there is loaded with its data from the key first.
     */
    public class WordPagerAdapter extends FragmentStatePagerAdapter {
        public List<Fragment> fragments;
        public List<Word> words;
        public int fragmentCount;


        public WordPagerAdapter(List<Word> words, FragmentManager fm, List<Fragment> fragments, int length) {
            super(fm);
            this.fragmentCount = length;
            this.fragments = fragments;
            this.words = words;
        }

        @Override
        public int getCount() {

            return fragmentCount;
        }

        public void setWords(List<Word> words) {
            this.words = words;
        }

        @Override
        public Fragment getItem(int position) {
            // Key types are tested by substring in a fixed order. No key contains more than one of
            // these markers, so the first match picks the fragment class that initFragemntData
            // stored there.
            if (positionlist.get(position).contains("detail")) {
                WordDetailFragment wordDetailFragment = (WordDetailFragment) fragments.get(position);
                // The detail page also gets its own page position and the pager itself. Read gets
                // only the word list and word index, and the others get the page position and
                // total count.
                wordDetailFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, viewPager);
                return wordDetailFragment;
            }
            if (positionlist.get(position).contains("read")) {
                WordReadFragment wordReadFragment = (WordReadFragment) fragments.get(position);
                wordReadFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]));
                return wordReadFragment;
            }
            if (positionlist.get(position).contains("spell")) {
                SpellFragment spellFragment = (SpellFragment) fragments.get(position);
                spellFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, fragmentCount);
                return spellFragment;
            }
            if (positionlist.get(position).contains("type1")) {
                WordExerciseFragment2 wordEx1Fragment = (WordExerciseFragment2) fragments.get(position);
                // For "2_type1_0", split("_") gives ["2", "type1", "0"]: word 2, item 0.
                wordEx1Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return wordEx1Fragment;
            }
            if (positionlist.get(position).contains("type2")) {
                Type2Fragment wordEx2Fragment = (Type2Fragment) fragments.get(position);
                wordEx2Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return wordEx2Fragment;
            }
            if (positionlist.get(position).contains("type3")) {
                Type3Fragment wordEx3Fragment = (Type3Fragment) fragments.get(position);
                wordEx3Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return wordEx3Fragment;
            }
            if (positionlist.get(position).contains("type4")) {
                WordExerciseFragment wordEx4Fragment = (WordExerciseFragment) fragments.get(position);
                wordEx4Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return wordEx4Fragment;
            }
            if (positionlist.get(position).contains("type5")) {
                Type5Fragment wordEx5Fragment = (Type5Fragment) fragments.get(position);
                wordEx5Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return wordEx5Fragment;
            }
            if (positionlist.get(position).contains("type6")) {
                WordDragFragment wordDragFragment = (WordDragFragment) fragments.get(position);
                wordDragFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return wordDragFragment;
            }

            // Only reached for a key with no known marker. Every key that initFragemntData keeps
            // has one.
            return null;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int current_position = viewPager.getCurrentItem();
            // The bounds check guards against a pager position beyond the keys list, for example
            // when no pages were built. Only detail pages handle Back themselves, and the event is
            // consumed there.
            if (current_position < positionlist.size() && positionlist.get(current_position).contains("detail")) {
                WordDetailFragment wordDetailFragment = (WordDetailFragment) mFragments.get(current_position);
                wordDetailFragment.BackKeydown();
                return true;
            }
        }
        // Back on any other page, and every other key, falls through to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
