/*
 * Builds the exercise pages for the word list held as JSON in AppData.emptyString. initData parses
 * the list and, for each word and each of its items, makes one fragment by the item's mime, "1" to
 * "6", skipping any other mime; it records a key beside each fragment. The pager adapter reads
 * that key back to call the fragment's load with the word and item indexes.
 */
package com.quaderel.xgnyytbx.cjc;

import app.data.common.AppData;
import common.app.core.util.ToastUtil;
import common.word.app.fragment.Type2Fragment;
import app.ui.main.exercise.Type3Fragment;
import app.ui.main.exercise.Type5Fragment;
import app.ui.main.exercise.WordDragFragment;
import app.ui.main.exercise.WordExerciseFragment;
import app.ui.main.exercise.WordExerciseFragment2;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.vw.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Only the exercise pages of the word list in AppData.emptyString, from the first word on: one
 * page per exercise item, by its mime as in Activity2Word.
 */
@ContentView(R.layout.word_detail_activity)
public class LRActivityWord extends BaseActivity {

    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;

    /**
     * Parsed once in initData and passed to every page's load.
     */
    private List<Word> wordArrayList;
    /**
     * One fragment per page in pager order; getItem returns these same instances.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /** "<word>_type<mime>_<item>" for each page, index-aligned with mFragments. */
    private List<String> positionlist = new ArrayList<>();

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initData() {
        // A null or empty string builds no pages and only shows the error toast.
        if (AppData.emptyString != null && !AppData.emptyString.equals("")) {
            wordArrayList = JsonUtil.fromJson(AppData.emptyString, Word.class);
            for (int i = 0; i < wordArrayList.size(); i++) {
                List<Word.ContentItem> items = wordArrayList.get(i).getItems();
                // A word whose item list is null adds no pages.
                for (int j = 0; items != null && j < items.size(); j++) {
                    String type = items.get(j).getMime();
                    Fragment fragment = null;
                    if (type.equals("1")) {
                        fragment = new WordExerciseFragment2();
                    } else if (type.equals("2")) {
                        fragment = new Type2Fragment();
                    } else if (type.equals("3")) {
                        fragment = new Type3Fragment();
                    } else if (type.equals("4")) {
                        fragment = new WordExerciseFragment();
                    } else if (type.equals("5")) {
                        fragment = new Type5Fragment();
                    } else if (type.equals("6")) {
                        fragment = new WordDragFragment();
                    }
                    // Items with an unknown mime add neither a fragment nor a key, keeping both
                    // lists aligned.
                    if (fragment != null) {
                        // For word 2, item 0 with mime "5" the key is "2_type5_0".
                        positionlist.add(i + "_type" + type + "_" + j);
                        mFragments.add(fragment);
                    }
                }
            }
            viewPager.setAdapter(new ExercisePagerAdapter(getSupportFragmentManager()));
        } else {
            ToastUtil.show("数据错误！");
        }
    }

    public class ExercisePagerAdapter extends FragmentStatePagerAdapter {

        public ExercisePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero when no item had a known mime, leaving the pager empty.
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Splitting "2_type5_0" gives "2", "type5" and "0", so word is 2 and item is 0.
            String[] key = positionlist.get(position).split("_");
            int word = Integer.parseInt(key[0]);
            int item = Integer.parseInt(key[2]);
            // The prepared instance is returned rather than a new one, so load may run again on it
            // whenever the adapter asks for this page.
            Fragment fragment = mFragments.get(position);
            // Each branch passes the same arguments; the page's position and the page count come
            // from this adapter.
            if (fragment instanceof WordExerciseFragment2) {
                ((WordExerciseFragment2) fragment).load(wordArrayList, word, item, position, getCount());
            } else if (fragment instanceof Type2Fragment) {
                ((Type2Fragment) fragment).load(wordArrayList, word, item, position, getCount());
            } else if (fragment instanceof Type3Fragment) {
                ((Type3Fragment) fragment).load(wordArrayList, word, item, position, getCount());
            } else if (fragment instanceof WordExerciseFragment) {
                ((WordExerciseFragment) fragment).load(wordArrayList, word, item, position, getCount());
            } else if (fragment instanceof Type5Fragment) {
                ((Type5Fragment) fragment).load(wordArrayList, word, item, position, getCount());
            } else if (fragment instanceof WordDragFragment) {
                ((WordDragFragment) fragment).load(wordArrayList, word, item, position, getCount());
            }
            return fragment;
        }
    }
}
