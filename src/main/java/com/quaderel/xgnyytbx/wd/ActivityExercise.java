/*
 * Pages through the exercise items of every word in the JSON list held in AppData.emptyString, one
 * page per item whose hint is "1" to "6". initData decodes the list and initFragemntData builds
 * the fragments together with key strings of the form word_typeHint_item in positionlist.
 * ExercisePagerAdapter reads each key to cast the stored fragment and load it with the word and
 * item index. There are no detail, read or spell pages, no duplicate-hint filtering, no back-key
 * handling and no write-back of changed data.
 */
package com.quaderel.xgnyytbx.wd;

import app.data.common.AppData;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.core.data.model.WordEntry;
import app.ui.main.word.WordExerciseFragment;
import app.ui.main.word.WordExerciseFragment2;
import app.ui.main.word.WordExerciseFragment3;
import app.ui.main.word.WordExerciseFragment4;
import app.ui.main.word.WordExerciseFragment5;
import app.ui.main.word.WordDragFragment;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Reuses the word detail layout so the same CustomViewPager hosts the exercise pages.
 */
@ContentView(value = R.layout.word_detail_activity)
public class ActivityExercise extends BaseActivity {

    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;

    private ExercisePagerAdapter myFragmentAdapter;
    private ArrayList<Fragment> mFragments;
    private List<WordEntry> wordArrayList;

    public Bundle bundle;
    /**
     * Page count for the adapter; it grows by exactly one for each fragment added, so it always
     * equals mFragments.size().
     */
    private int fragment_length=0;

    /**
     * Keys like "2_type4_1" (word 2, hint "4", item 1), aligned by index with mFragments.
     */
    private List<String> positionlist=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initData() {
        bundle = this.getIntent().getExtras();

        // The same shared JSON string the word pages write back after changes.
        String _str= AppData.emptyString;

        // Null or empty data only shows a toast; no adapter is set.
        if (_str != null
                && !_str.equals("")) {

            wordArrayList = JsonUtil.fromJson(_str, WordEntry.class);

            mFragments = new ArrayList<>();
            // Starting at 0 builds pages for every word in the list.
            initFragemntData(0, wordArrayList);
        } else {
            ToastUtil.show("数据错误！");
        }
    }

    /**
     * Pages appear in word order, and within a word in item order.
     */
    public void initFragemntData(int _position, List<WordEntry> list) {

        for (int i = _position; i < list.size(); i++) {

            // A word with null or empty items adds no page.
            if (list.get(i).getItems() != null && list.get(i).getItems().size() > 0) {
                // Example: words with 2, 0 and 3 items of hints 1 to 6 give 2 + 0 + 3 = 5 pages.
                for (int h = 0; h < list.get(i).getItems().size(); h++) {
                    String hint = list.get(i).getItems().get(h).getHint();
                    BaseFragment _h_fragment = null;
                        // Hint "1" maps to WordExerciseFragment4 and "2" to WordExerciseFragment;
                        // the adapter's cast for each key type must follow this same mapping.
                        if (hint.equals("1")) {
                            _h_fragment = new WordExerciseFragment4();
                        } else if (hint.equals("2")) {
                            _h_fragment = new WordExerciseFragment();
                        } else if (hint.equals("3")) {
                            _h_fragment = new WordExerciseFragment5();
                        } else if (hint.equals("4")) {
                            _h_fragment = new WordExerciseFragment2();
                        } else if (hint.equals("5")) {
                            _h_fragment = new WordDragFragment();
                        }else if (hint.equals("6")) {
                            _h_fragment = new WordExerciseFragment3();
                        }

                        // Unknown hints add no fragment and no key; h still counts them, so the
                        // item index in a key stays the item's real position in the list.
                        if (_h_fragment != null) {
                            positionlist.add(i + "_type" + hint + "_" + h);
                            fragment_length = fragment_length + 1;
                            mFragments.add(_h_fragment);
                        }

                }
            }

        }

        // positionlist and mFragments must be complete here, since the adapter reads both by
        // position.
        myFragmentAdapter = new ExercisePagerAdapter(list, getSupportFragmentManager(), mFragments, fragment_length);
        viewPager.setAdapter(myFragmentAdapter);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar _mImmersionBar = ImmersionBar.with(this);
        _mImmersionBar.titleBar(R.id.toolbar);
        _mImmersionBar.statusBarDarkFont(true);
        _mImmersionBar.init();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initView() {

    }



    /**
     * getItem returns the fragment already built for a position after loading it, so no new
     * fragment is created there.
     */
    public class ExercisePagerAdapter extends FragmentPagerAdapter {

        public int fragmentCount = 0;
        public List<Fragment> fragments;
        public List<WordEntry> words;

        public ExercisePagerAdapter(List<WordEntry> words, FragmentManager fm, List<Fragment> fragments, int fragmentCount) {
            super(fm);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.words = words;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }



        @Override
        public Fragment getItem(int position) {
            // For "0_type1_2", split("_") yields "0", "type1", "2": word 0, item 2, passed to load
            // with the page position and total count.
            if (positionlist.get(position).contains("type1")) {
                WordExerciseFragment4 fragment4 = (WordExerciseFragment4) fragments.get(position);
                fragment4.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return fragment4;
            } else if (positionlist.get(position).contains("type2")) {
                WordExerciseFragment fragment1 = (WordExerciseFragment) fragments.get(position);
                fragment1.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return fragment1;
            } else if (positionlist.get(position).contains("type3")) {
                WordExerciseFragment5 fragment5 = (WordExerciseFragment5) fragments.get(position);
                fragment5.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return fragment5;
            } else if (positionlist.get(position).contains("type4")) {
                WordExerciseFragment2 fragment2 = (WordExerciseFragment2) fragments.get(position);
                fragment2.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);

                return fragment2;
            } else if (positionlist.get(position).contains("type5")) {
                WordDragFragment fragment6 = (WordDragFragment) fragments.get(position);
                fragment6.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return fragment6;
            }else if (positionlist.get(position).contains("type6")) {
                WordExerciseFragment3 fragment3 = (WordExerciseFragment3) fragments.get(position);
                fragment3.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), Integer.parseInt(positionlist.get(position).split("_")[2]), position, fragmentCount);
                return fragment3;
            }


            return null;
        }
    }
}
