/*
 * Shows one multiple-choice exercise for a word and grades the first option the user taps. load
 * must run before initData and initView, because they read the word list, the chosen word and the
 * item index it stores. initData splits the item's label into two texts, loads an optional
 * picture, turns the remark into options and marks the one whose index equals the numeric keyword.
 * WordOptionAdapter renders the options and, through the shared if_submitted flag, accepts one
 * answer.
 */
package app.ui.main.word;

import app.core.data.model.WordEntry;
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

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;

@ContentView(R.layout.fragment_word_exercise1)
public class WordExerciseFragment4 extends BaseFragment{

    /**
     * Shared by initData and the adapter: once true, option taps are ignored and getView draws
     * marks.
     */
    private boolean if_submitted = false;//是否已作答
    private WordOptionAdapter listViewAdpater;

    /**
     * Binds WordOption rows to the list, reusing row views through OptionViewHolder kept in each
     * view's tag.
     */
    public class WordOptionAdapter extends BaseListAdapter{
        public WordOptionAdapter(Context context, List<WordOption> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            OptionViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_option_item, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                holder = new OptionViewHolder(tv, img);
                view.setTag(holder);
            } else {
                holder = (OptionViewHolder) view.getTag();
            }

            final WordOption option = (WordOption) dataList.get(position);
            holder.label.setText(option.getText());
            // After an answer, a selected wrong row shows the error icon, any correct row shows
            // the correct icon, and unselected wrong rows hide it; tapping option 0 when option 2
            // is correct marks 0 with error and 2 with correct.
            if (if_submitted) {
                if (option.isSelected()) {
                    if (!option.isCorrect()) {
                        holder.icon.setImageResource(R.mipmap.error);
                    } else {
                        holder.icon.setImageResource(R.mipmap.correct);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    if (!option.isCorrect()) {
                        holder.icon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.icon.setImageResource(R.mipmap.correct);
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Set on every bind so a recycled row answers for the option it now shows.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts: it records the choice, locks further taps,
                    // redraws all rows with marks, reveals tv2 and plays the right or wrong sound.
                    if (!if_submitted) {
                        option.setSelected(true);
                        if_submitted = true;
                        listViewAdpater.notifyDataSetChanged();
                        tv2.setVisibility(View.VISIBLE);
                        if (option.isCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                    }
                }
            });
            return view;
        }
    }

    public class OptionViewHolder{
        public TextView label;
        public ImageView icon;
        public OptionViewHolder (TextView label, ImageView icon){
            this.label = label;
            this.icon = icon;
        }
    }




    /**
     * The item of nowword at ex_index; initData fills its edition and key from its label.
     */
    private WordEntry.PageItem exercise;




    public List<WordEntry> wordArrayList;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;
    @ViewInject(R.id.iv)
    public ImageView iv;
    @ViewInject(R.id.iv2)
    public ImageView iv2;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    public ImageOptions imageOptions;
    private ArrayList<WordExerciseFragment4.WordOption> dataObjs;

    /**
     * initData sets both flags on every option before the adapter reads them, which matters
     * because getView unboxes them in boolean tests.
     */
    public class WordOption {
        public String text;
        public Boolean correct;
        public Boolean selected;
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public Boolean isCorrect() {
            return correct;
        }
        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }
        public Boolean isSelected() {
            return selected;
        }
        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }



    @Override
    public void initData() {
        // Reset so a page that is initialized again accepts a new answer.
        if_submitted = false;

        imageOptions = new ImageOptions.Builder()
                .setSize(org.xutils.common.util.DensityUtil.dip2px(120), org.xutils.common.util.DensityUtil.dip2px(120))//图片大小
                .setRadius(org.xutils.common.util.DensityUtil.dip2px(5))//ImageView圆角半径
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败后默认显示图片
                .build();
        exercise = nowword.getItems().get(ex_index);
        // The label is split on '^': "apple^fruit" puts "apple" in tv1 and "fruit" in tv2; a label
        // with no '^', or with more than one, keeps only its first part and an empty key.
        String[] str = exercise.getLabel().split("\\^");
        if (str.length == 2){
            exercise.setEdition(str[0]);
            exercise.setKey(str[1]);
            tv1.setText(exercise.getEdition());
            tv2.setText(exercise.getKey());
        }else if (str.length > 0){
            exercise.setEdition(str[0]);
            exercise.setKey("");
            tv1.setText(str[0]);
            tv2.setText("");
        }
        // The picture row is shown only when the item has a non-empty nickname, which the paths
        // below use as the image's file name.
        if (exercise.getNickname()!=null && !exercise.getNickname().equals("")){
            iv_ll.setVisibility(View.VISIBLE);
            // Old users load from a fixed remote path; others use the book's downloaded file,
            // named by book id and nickname, or a proxy URL for it when that file is absent.
            if(myuser.m_olduser){
                String imgUrl = "http://media.example/upload/exercise/mp3/" + exercise.getNickname();
                x.image().bind(iv, imgUrl, imageOptions,null);
            }else{
                String imgUrl = BaseMyApplication.downloadDir + myuser.m_CurBookid + "_" + exercise.getNickname();
                if (!new File(imgUrl).exists()){
                    imgUrl = BaseMyApplication.getProxy().getProxyUrl(exercise.version+"&filename=" + exercise.getNickname());
                }
                x.image().bind(iv, imgUrl, imageOptions,null);
            }

        }
        String[] strs;
        // Old users' remarks separate lines with \n and others' with \r\n; a \n-only remark split
        // on \r\n would come back as one combined option.
        if(myuser.m_olduser){
            strs = exercise.getRemark().split("\n");
        }else{
            strs = exercise.getRemark().split("\r\n");
        }
        // keyword is a zero-based line index, and parseInt throws on a non-numeric value; with
        // lines cat, dog, fox and keyword 1, dog is correct, while an index beyond the lines marks
        // no option correct.
        int correctId = Integer.parseInt(exercise.getKeyword());
        if(strs.length > 0) {
            dataObjs = new ArrayList<>();
            for (int i=0;i<strs.length;i++){
                WordOption option = new WordOption();
                String s = strs[i];
                option.setText(s);
                option.setSelected(false);
                option.setCorrect(false);
                if(i == correctId){
                    option.setCorrect(true);
                }
                dataObjs.add(option);
            }
            // The adapter is built only after dataObjs is complete; the click handler refreshes
            // rows through this field.
            listViewAdpater = new WordExerciseFragment4.WordOptionAdapter(getContext(),dataObjs);
            listview.setAdapter(listViewAdpater);
        }
        // yx_rl shows only on the last page: with summ 5, poos 4 shows it.
        if (poos == summ - 1){
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.keyboardEnable(false);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.init();
    }

    @Override
    public void initView() {
        // With _index 0 and 10 words, the title reads 单词练习1/10.
        title_tv.setText("单词练习" + (_index+1) + "/" + wordArrayList.size());
    }
    /**
     * _index picks the word in wordArrayList and ex_index the item within it; poos and summ are
     * only compared to find the last page.
     */
    private int _index,poos,summ,ex_index;
    private WordEntry nowword;
    /**
     * Throws if index is outside the list, since nowword is fetched here.
     */
    public void load(List<WordEntry> it,int index,int ex_index,int poos,int summ){
        this.wordArrayList = it;
        this._index = index;
        this.ex_index = ex_index;
        nowword = it.get(index);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void setListener() {
        // Tapping the small picture hides it and loads the same image into iv2 by the same source
        // rules as initData; tapping iv2 swaps back.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                if (myuser.m_olduser){
                    String imgUrl = "http://media.example/upload/exercise/mp3/" + exercise.getNickname();
                    x.image().bind(iv2,imgUrl, imageOptions,null);
                }else{
                    String imgUrl = BaseMyApplication.downloadDir + myuser.m_CurBookid + "_" + exercise.getNickname();
                    if (!new File(imgUrl).exists()){
                        imgUrl = BaseMyApplication.getProxy().getProxyUrl(exercise.version+"&filename=" + exercise.getNickname());
                    }
                    x.image().bind(iv2,imgUrl, imageOptions,null);
                }
                iv2.setVisibility(View.VISIBLE);
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });

        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityGameUnitList.class);
                startActivity(intent);
            }
        });
        // Back closes the whole hosting activity.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;


}
