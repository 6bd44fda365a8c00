/*
 * Shows one multiple-choice word exercise and grades the first option tapped. load stores the word
 * list and the indexes. initData then splits the question into English and Chinese lines, binds
 * the media image, and builds one DataObj row per option, with the answer row flagged. The inner
 * adapter shares the if_submitted flag with the fragment, so one tap locks the set, redraws every
 * row with its mark and plays a sound. On the last exercise a button to ActivityCjcGameLian
 * appears.
 */
package com.quaderel.xgnyytbx.cjc;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.adp.AdapterSimpleBase;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.apcn.ConstantsMy;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.fgt.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
声音(
      上面English
      下面Chinese
      翻译
整体选择

*/

@ContentView(R.layout.fragment_word_exercise1)
public class FragmentWordExerciseType1 extends BaseFragment {
    // 上侧图片
    @ViewInject(R.id.iv)
    ImageView iv;
    /**
     * Stays as laid out unless the exercise has a non-empty media name; in that case initData
     * makes it visible.
     */
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;          //播放思考的图标
    @ViewInject(R.id.iv2)
    ImageView iv2;//播放思考后的图标
    @ViewInject(R.id.title_tv)
    TextView title_tv;    //标题
    @ViewInject(R.id.tv1)
    TextView tv1;     //English文字
    @ViewInject(R.id.tv2)
    TextView tv2;    //Chinese文字


    /**
     * Built in initData as a 120dp square with 5dp corners, stretched to fit, with the launcher
     * icon while loading and on failure.
     */
    ImageOptions imageOptions;

    //主卡片信息
    List<Word> wordArrayList;
    /**
     * summ is the number of exercises in the run and poos is this one's zero-based position; yx_rl
     * appears only when poos == summ - 1, e.g. poos 4 of summ 5.
     */
    private int summ;
    private int poos;


    // 当前word

    private int _index;  // main对应总word中是第几个
    /**
     * Index into nowword.getExercises(), where nowword is wordArrayList.get(_index).
     */
    private int ex_index;//word对应所在的练习项
    private Word nowword = null;
    private Word.ExercisesBean exercise = null;// 当前exercise对象

    // 是否已经提交
    private boolean if_submitted;

    // 各个选项列表
    private ListViewAdapterSimpleBase listViewAdpater;
    /**
     * Rows are kept in option order, so a row's position equals the option index that is compared
     * with the answer.
     */
    private ArrayList<DataObj> dataObjs;// 列表项

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /**
     * Tapping iv hides it, binds the same media into iv2 and shows iv2; tapping iv2 swaps back.
     * The media URL uses xxsiteUrl for old users and the application proxy otherwise, the same
     * choice initData makes.
     */
    @Override
    protected void setListener() {
        iv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        if (myuser.m_olduser) {
                            x.image().bind(iv2, ConstantsMy.xxsiteUrl + "/upload/exercise/mp3/" + exercise.getMedia(), imageOptions, null);
                        } else {
                            String playUrl = BaseMyApplication.getProxy().getProxyUrl(exercise.mediaurl + "&filename=" + exercise.getMedia());
                            x.image().bind(iv2, playUrl, imageOptions, null);
                        }
                        iv2.setVisibility(View.VISIBLE);

                    }
                });
        iv2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        iv.setVisibility(View.VISIBLE);

                    }
                });

        yx_bt.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ActivityCjcGameLian.class);
                        startActivity(intent);
                    }
                }
        );
        // Finishes the host activity, which ends the whole run rather than only this fragment.
        left_ll.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });


    }

    /**
     * Needs load to have run first, because it reads nowword and ex_index. A null nowword fails on
     * the first access.
     */
    @Override
    protected void initData() {

        if_submitted = false;

        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();


//得到对应的练习
        exercise = nowword.getExercises().get(ex_index);

        // "apple^苹果" gives the English "apple" and the Chinese "苹果". With no '^', or with three
        // parts such as "a^b^c", only the first part is kept and the Chinese is blank. split also
        // drops trailing empty parts, so "apple^" has a single part.
        String[] splis = exercise.getQuestion().split("\\^");
        if (splis.length ==2) {
            exercise.setQuestion_en(splis[0]);
            exercise.setQuestion_zh(splis[1]);
            tv1.setText(exercise.getQuestion_en());
            tv2.setText(exercise.getQuestion_zh());
        }else if(splis.length >0){
            exercise.setQuestion_en(splis[0]);
            exercise.setQuestion_zh("");
            tv1.setText(splis[0]);
            tv2.setText("");
        }


        if (exercise.getMedia() != null && !exercise.getMedia().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
            if (myuser.m_olduser) {
                x.image().bind(iv, ConstantsMy.xxsiteUrl + "/upload/exercise/mp3/" + exercise.getMedia(), imageOptions, null);
            } else {
                String playUrl = BaseMyApplication.getProxy().getProxyUrl(exercise.mediaurl + "&filename=" + exercise.getMedia());
                x.image().bind(iv, playUrl, imageOptions, null);
            }
        }


        String[] items;
        // Options are stored one per line: "\n" separates them for old-user data and "\r\n"
        // otherwise.
        if (myuser.m_olduser) {
            items = exercise.getItems().split("\n");
        } else {
            items = exercise.getItems().split("\r\n");
        }
        // 判断正确答案的索引
        int answer = Integer.parseInt(exercise.getAnswer());
        // The answer is a zero-based option index, and parseInt throws on non-numeric text. For
        // example, "cat\r\ndog\r\npig" with answer "1" flags only "dog". An index out of range
        // flags no row. If the text is only separators, split returns no items and no adapter is
        // set.
        if (items.length > 0) {
            dataObjs = new ArrayList<DataObj>();
            for (int i = 0; i < items.length; i++) {
                DataObj obj = new DataObj();
                obj.setItem_(items[i]);

                obj.setIf_select(false);
                if (i == answer) {
                    obj.setIf_answer(true);
                } else {
                    obj.setIf_answer(false);
                }
                dataObjs.add(obj);
            }

            listViewAdpater = new ListViewAdapterSimpleBase(getContext(), dataObjs);
            listview.setAdapter(listViewAdpater);
        }

        if (poos == summ - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void initView() {
        // One-based word number over the list size, e.g. _index 2 in a list of 10 gives 单词练习3/10.
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
    }

    // 实例对应的选项对象
    private class DataObj {
        /**
         * Boxed Booleans. initData sets both flags on every row, so unboxing them in getView never
         * meets null.
         */
        private String item_;
        private Boolean if_select;
        private Boolean if_answer;

        public String getItem_() {
            return item_;
        }

        public void setItem_(String item) {
            this.item_ = item;
        }

        public Boolean getIf_select() {
            return if_select;
        }

        public void setIf_select(Boolean if_select) {
            this.if_select = if_select;
        }

        public Boolean getIf_answer() {
            return if_answer;
        }

        public void setIf_answer(Boolean if_answer) {
            this.if_answer = if_answer;
        }
    }

    private class ListViewAdapterSimpleBase extends AdapterSimpleBase {

        public ListViewAdapterSimpleBase(Context context, List datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final DataObj dataObj;
            final TextViewTag myTag;
            // For a new row, the text and mark views are cached in a TextViewTag; a recycled row
            // gets them back from its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.word_option_item, null);
                TextView name0 = convertView.findViewById(R.id.tv);
                ImageView img = convertView.findViewById(R.id.img);
                myTag = new TextViewTag(name0, img);
                convertView.setTag(myTag);
            } else {
                myTag = (TextViewTag) convertView.getTag();
            }
            dataObj = (DataObj) datas.get(position);
            final String item = dataObj.getItem_();
            myTag.textView.setText(item);
            // Marks appear only after submission: the tapped row shows a tick or a cross, the
            // correct row shows a tick even if it was not tapped, and every other row hides its
            // mark. Before that, the mark view is left untouched.
            if (if_submitted) {
                // 前置状态：已经点击确定
                if (dataObj.getIf_select()) {
                    if (dataObj.getIf_answer()) {
                        myTag.imageView.setImageResource(R.mipmap.correct);
                    } else {
                        myTag.imageView.setImageResource(R.mipmap.error);
                    }
                    myTag.imageView.setVisibility(View.VISIBLE);
                } else {
                    if (dataObj.getIf_answer()) {
                        myTag.imageView.setImageResource(R.mipmap.correct);
                        myTag.imageView.setVisibility(View.VISIBLE);
                    } else {
                        myTag.imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The listener is set again on every bind, so a recycled view points to its current
            // DataObj.
            myTag.textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!if_submitted) {// 只要没提交，所有选项都可以点击
                                // Only the first tap counts. It records the choice, sets the
                                // shared lock, redraws all rows so the marks show, reveals the
                                // Chinese line, and plays the right or error sound.
                                dataObj.setIf_select(true);
                                if_submitted = true;
                                // 加载答案
                                listViewAdpater.notifyDataSetChanged();
                                tv2.setVisibility(View.VISIBLE);
                                if (dataObj.getIf_answer()) {
                                    playRightAudio();
                                } else {
                                    playErrorAudio();
                                }
                            }
                        }
                    });

            return convertView;
        }

        private class TextViewTag {
            public TextView textView;
            public ImageView imageView;

            public TextViewTag(TextView textView, ImageView imageView) {
                this.textView = textView;
                this.imageView = imageView;
            }
        }
    }

    // 重新加载一个list
    //传入需要展现的词汇列表和练习的下标
    public void load(List<Word> wordList, int index, int ex_index1, int poos, int summ) {
        // Only stores its arguments, for initData and initView to use later. index must be valid
        // for wordList, or get throws.
        wordArrayList = wordList;
        _index = index;

        ex_index = ex_index1;
        nowword = wordArrayList.get(index);
        this.poos = poos;
        this.summ = summ;

    }
}
