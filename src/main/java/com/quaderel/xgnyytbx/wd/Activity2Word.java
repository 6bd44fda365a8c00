/*
 * Builds a paged word-study screen from a JSON word list held in AppData.emptyString, starting at
 * the word index passed in the intent extra "_position". initData decodes the list, and
 * initFragemntData creates three pages per word (detail, read, spell) plus one page per exercise
 * item with a recognised hint. Each page gets a key string in positionlist at the same index as
 * its fragment in mFragments. WordPagerAdapter reads that key to pick the fragment type and to get
 * the word and item indexes it passes to load. When a child fragment reports changed data, the
 * activity writes the list back into AppData.emptyString and hands it to the adapter.
 */
package com.quaderel.xgnyytbx.wd;

import app.data.common.AppData;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.core.data.model.WordEntry;
import app.ui.main.word.WordDetailFragment;
import app.ui.main.word.WordExerciseFragment;
import app.ui.main.word.WordExerciseFragment2;
import app.ui.main.word.WordExerciseFragment3;
import app.ui.main.word.WordExerciseFragment4;
import app.ui.main.word.WordExerciseFragment5;
import app.ui.main.word.WordDragFragment;
import app.ui.main.word.WordReadFragment;
import common.app.core.word.WordSpellFragment;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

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
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Hosts the word pages in a CustomViewPager and takes data-change callbacks from the detail, read
 * and spell fragments.
 */
@ContentView(value = R.layout.word_detail_activity)
public class Activity2Word extends BaseActivity implements WordDetailFragment.DetailDataChangeListener, WordReadFragment.OnReadDataChangedListener,WordSpellFragment.OnSpellDataChangedListener {

    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;

    private WordPagerAdapter myFragmentAdapter;
    /**
     * Parallel to positionlist: index n of both lists describes page n, and the adapter casts by
     * the key, so the two must always be appended together.
     */
    private ArrayList<Fragment> mFragments;
    private List<WordEntry> wordArrayList;

    public Bundle bundle;
    private int _position;
    /**
     * Page count returned by getCount; it must equal mFragments.size(), or the adapter would ask
     * for a missing fragment or leave pages unshown.
     */
    private int fragment_length=0;

    /**
     * Keys such as "4_detail", "4_read", "4_spell" or "4_type2_1": the number before the first
     * underscore is the word index in the full list, and for exercise pages the number after the
     * second underscore is the item index.
     */
    private List<String> positionlist=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    //数据刷新监听
    @Override
    public void OnDetailDataChanged(List<WordEntry> list) {
        // Keeps the new list, stores it as JSON so that a later initData in this activity or
        // ActivityExercise decodes the updated data, then gives it to the adapter so pages it
        // builds afterwards load the new list.
        wordArrayList =list;
        AppData.emptyString = JsonUtil.toJson(list);
        myFragmentAdapter.setWords(wordArrayList);
    }

    @Override
    public void OnReadDataChanged(List<WordEntry> list) {
        // Same three steps as the detail callback, triggered by the read page.
        wordArrayList =list;
        AppData.emptyString = JsonUtil.toJson(list);
        myFragmentAdapter.setWords(wordArrayList);
    }

    @Override
    public void OnSpellDataChanged(List<WordEntry> list) {
        // Same three steps as the detail callback, triggered by the spell page.
        wordArrayList =list;
        AppData.emptyString = JsonUtil.toJson(list);
        myFragmentAdapter.setWords(wordArrayList);
    }

    @Override
    public void initData() {
        // The start index defaults to 0 when the extra is absent.
        bundle = this.getIntent().getExtras();
        _position = bundle.getInt("_position", 0);

        String _str= AppData.emptyString;

        // With a null or empty JSON string only a toast is shown; no adapter is set and the pager
        // stays empty.
        if (_str != null
                && !_str.equals("")) {

            wordArrayList = JsonUtil.fromJson(_str, WordEntry.class);

            // Must exist before initFragemntData, which appends to it.
            mFragments = new ArrayList<>();
            initFragemntData(_position, wordArrayList);
        } else {
            ToastUtil.show("数据错误！");
        }
    }

    /**
     * Words before _position get no pages, so page 0 is the detail page of word _position; keys
     * still hold the absolute word index so fragments index into the whole list.
     */
    public void initFragemntData(int _position, List<WordEntry> list) {


        // drop exercise items whose hint type already occurred for the same word
        for (int s = _position; s < list.size(); s++) {
            // Removing in place shortens the word's own item list, so the adapter and any later
            // JSON write-back see the reduced items; m-- re-reads the element that shifted into
            // slot m. Example: hints "2","4","2","5" become "2","4","5".
            if (list.get(s).getItems() != null && list.get(s).getItems().size() > 0) {
                List<String> listhint = new ArrayList<>();
                for (int m = 0; m < list.get(s).getItems().size(); m++) {
                    if (listhint.contains((list.get(s).getItems().get(m).getHint()))) {
                        list.get(s).getItems().remove(m);
                        m--;
                    } else {
                        listhint.add(list.get(s).getItems().get(m).getHint());
                    }
                }

            }

        }


        // Example: _position 3, five words, word 3 with hints "1","6" and word 4 with no items
        // gives 3_detail, 3_read, 3_spell, 3_type1_0, 3_type6_1, 4_detail, 4_read, 4_spell and
        // fragment_length 3 + 2 + 3 = 8.
        for (int i = _position; i < list.size(); i++) {
            positionlist.add(i + "_detail");
            positionlist.add(i + "_read");
            positionlist.add(i + "_spell");

                WordDetailFragment _fragment = new WordDetailFragment();
                mFragments.add(_fragment);

                WordReadFragment _fragment_read = new WordReadFragment();
                mFragments.add(_fragment_read);

                WordSpellFragment _fragment_spell = new WordSpellFragment();
                mFragments.add(_fragment_spell);

                if (list.get(i).getItems() != null && list.get(i).getItems().size() > 0) {
                    // Both branches add 3 for the detail, read and spell pages that every word
                    // gets.
                    fragment_length = fragment_length + 3;

                    for (int h = 0; h < list.get(i).getItems().size(); h++) {
                        String hint = list.get(i).getItems().get(h).getHint();
                        BaseFragment _h_fragment = null;
                        // A hint outside "1" to "6" creates no page and no key, keeping both lists
                        // aligned; h still advances, so a key's item index is the item's position
                        // in the word's list, not a page count.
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

                        if (_h_fragment != null) {
                            positionlist.add(i + "_type" + hint + "_" + h);
                            fragment_length = fragment_length + 1;
                            mFragments.add(_h_fragment);
                        }


                }

                } else {
                    fragment_length = fragment_length + 3;
                }


        }

        // The adapter shares mFragments and reads positionlist from this activity, so both must be
        // complete before it is set on the pager.
        myFragmentAdapter = new WordPagerAdapter(list, getSupportFragmentManager(), mFragments, fragment_length);
        viewPager.setAdapter(myFragmentAdapter);
    }

    @Override
    public void initImmersionBar() {
        // Keeps the toolbar clear of the status bar and uses dark status-bar text and icons.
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




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {



        // Back on a detail page is consumed and passed to that fragment; on any other page the
        // default handling runs. The size check keeps the key lookup within bounds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < positionlist.size() && positionlist.get(currentItem).contains("detail")){
                ((WordDetailFragment) mFragments.get(currentItem)).BackKeydown();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getItem does not create fragments; it returns the one already built for that position after
     * calling its load with the current words and the indexes parsed from the key.
     */
    public class WordPagerAdapter extends FragmentPagerAdapter {

        public int fragmentCount = 0;
        public List<Fragment> fragments;
        public List<WordEntry> words;

        public WordPagerAdapter(List<WordEntry> words, FragmentManager fm, List<Fragment> fragments, int fragmentCount) {
            super(fm);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.words = words;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        public void setWords(List<WordEntry> words) {
            this.words = words;
        }

        @Override
        public Fragment getItem(int position) {

            // Only detail keys contain "detail", so the cast on the next line matches the fragment
            // stored at this index.
            if (positionlist.get(position).contains("detail")) {
                WordDetailFragment fragment = (WordDetailFragment) fragments.get(position);
                // For "12_detail", split("_")[0] is "12", so the page loads word 12; the pager
                // itself is also passed.
                fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, viewPager);
                return fragment;
            } else if (positionlist.get(position).contains("read")) {
                WordReadFragment fragment = (WordReadFragment) fragments.get(position);
                fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]));
                return fragment;
            } else if (positionlist.get(position).contains("spell")) {
                WordSpellFragment fragment = (WordSpellFragment) fragments.get(position);
                // The spell page also gets its own position and the total page count.
                fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, fragmentCount);
                return fragment;
            } else if (positionlist.get(position).contains("type1")) {
                WordExerciseFragment4 fragment4 = (WordExerciseFragment4) fragments.get(position);
                // For "3_type1_0", split("_") gives "3", "type1", "0": word 3, item 0. Matching on
                // "type1" works because hints are single digits.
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
