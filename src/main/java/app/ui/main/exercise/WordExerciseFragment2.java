/*
 * Shows one exercise item of a Word as a single-answer question: two prompt texts, an optional
 * image and a list of tappable answer options. A caller must call load() before initView() and
 * initData() run, because both read the word list, index and item index that load() stores. The
 * fragment and its inner OptionAdapter share the if_submitted flag and the WordOption list: the
 * first tapped option locks all answers, marks right and wrong rows, shows tv2 and plays a sound.
 * setListener() swaps the picture between iv and iv2 and wires navigation buttons.
 */
package app.ui.main.exercise;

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
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_word_exercise1)
public class WordExerciseFragment2 extends BaseFragment {

    /**
     * Set by load(); the fragment reads only its size and the Word at _index.
     */
    public List<Word> wordArrayList;
    private Word nowword;
    private int _index;

    /**
     * Selects which entry of nowword.getItems() this fragment shows.
     */
    private int ex_index;

    private Word.ContentItem exercise;

    private ArrayList<WordOption> dataObjs;

    private OptionAdapter listViewAdpater;

    /**
     * Starts false in initData() and turns true on the first option tap; the adapter uses it both
     * to draw result icons and to ignore later taps.
     */
    private boolean if_submitted;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    @ViewInject(R.id.iv)
    public ImageView iv;

    @ViewInject(R.id.iv2)
    public ImageView iv2;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    /**
     * Compared with summ in initData(): yx_rl appears only when poos equals summ-1, e.g. poos 4
     * with summ 5.
     */
    private int poos;

    private int summ;

    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;

    @ViewInject(R.id.yx_bt)
    private Button yx_bt;

    public ImageOptions imageOptions;

    @ViewInject(R.id.listview)
    private ListView listview;

    @ViewInject(R.id.tv1)
    public TextView tv1;

    @ViewInject(R.id.tv2)
    public TextView tv2;

    @Override
    public void initData() {
        if_submitted=false;
        // Images are drawn 120dp square with 5dp rounded corners, stretched with FIT_XY, and show
        // the launcher icon while loading or on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize( DensityUtil.dip2px(120),  DensityUtil.dip2px(120))//是图片显示大小
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中显示的图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败显示的图片
                .build();
        // nowword is set only by load(), so it must have run before this.
        exercise = nowword.getItems().get(ex_index);
        // The size string holds key and color joined by "^": "apple^red" gives key "apple" and
        // color "red"; "apple" or "a^b^c" keeps the first piece and clears color. A string of only
        // "^" splits to nothing and neither branch runs.
        String[] split2 = exercise.getSize().split("\\^");
        if (split2.length==2) {
            exercise.setKey(split2[0]);
            exercise.setColor(split2[1]);
            tv1.setText(exercise.getKey());
            tv2.setText(exercise.getColor());
        } else if (split2.length>0){
            exercise.setKey(split2[0]);
            exercise.setColor("");
            tv1.setText(split2[0]);
            tv2.setText("");
        }

        // The image row is shown only when the item has a non-empty url.
        if(exercise.getUrl()!=null && !exercise.getUrl().equals("")){
            iv_ll.setVisibility(View.VISIBLE);
            // Old users load from a fixed remote folder; others use the cached file named
            // cachePath + book id + "_" + url when it exists, else a URL from the application
            // proxy.
            if (myuser.m_olduser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" +exercise.getUrl(), imageOptions, null);
            } else {
                String path=BaseMyApplication.cachePath+myuser.m_CurBookid+"_"+exercise.getUrl();
                if (!new File(path).exists()) {
                    path = BaseMyApplication.getProxy().getProxyUrl(exercise.label+"&filename="+exercise.getUrl());
                }
                x.image().bind(iv, path, imageOptions, null);
            }
        }
        String[] split;
        // Option lines are split on "\n" for old users and on "\r\n" otherwise.
        if (myuser.m_olduser) {
            split = exercise.getName().split("\n");
        } else {
            split = exercise.getName().split("\r\n");
        }
        // The text holds the zero-based index of the correct option: "2" marks the third line
        // correct. A non-numeric value makes parseInt throw, and an out-of-range index leaves no
        // option correct.
        int je= Integer.parseInt(exercise.getText());
        if (split.length>0) {
            dataObjs=new ArrayList<WordOption>();
            int len=split.length;
            for (int v=0;v< len;v++) {
                WordOption list=new WordOption();
                list.setText(split[v]);
                list.setSelected(false);
                list.setCorrect(v==je);
                dataObjs.add(list);
            }
            listViewAdpater=new OptionAdapter(getContext(),dataObjs);
            listview.setAdapter(listViewAdpater);
        }
        if (poos==summ-1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initImmersionBar() {
        // Keeps light status-bar text and leaves keyboard handling off for this screen.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.keyboardEnable(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }

    @Override
    public void initView() {
        // Shows a one-based position: _index 0 of 10 words gives "单词练习1/10".
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Stores state only and touches no views, so it can be called before the fragment's view
     * exists; index picks the word and ex_index the item within it.
     */
    public void load(List<Word> wordArrayList, int index, int ex_index,int poos,int summ) {
        this.wordArrayList=wordArrayList;
        this._index=index;
        this.ex_index=ex_index;
        nowword= wordArrayList.get(index);
        this.poos=poos;
        this.summ=summ;
    }

    /**
     * Inner class so that rows read and set the fragment's if_submitted and can refresh
     * listViewAdpater and reveal tv2.
     */
    public class OptionAdapter extends BaseListAdapter<WordOption> {

        public OptionAdapter(Context context, List<WordOption> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder reuse: new rows are inflated once and their child views cached in
            // the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item,null);
                TextView tv = (TextView) convertView.findViewById((R.id.tv));
                ImageView img = (ImageView) convertView.findViewById((R.id.img));
                holder = new ViewHolder(tv, img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WordOption option = items.get(position);

            holder.textView.setText(option.getText());

            // Before submission icons are left as the row layout defines them.
            if(if_submitted) {//有选答案
                if (option.isSelected()) { //是选的选项
                    if (!option.isCorrect()) { //选错了
                        holder.icon.setImageResource(R.mipmap.error);

                    } else { //选对了
                        holder.icon.setImageResource(R.mipmap.correct);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    if (!option.isCorrect()) { //没选且不是正确答案，隐藏图标
                        holder.icon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.icon.setImageResource(R.mipmap.correct);
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The listener is set on the text only, and is re-bound on every getView call so it
            // always refers to the row's current option.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts: it records the choice, sets the flag and
                    // refreshes every row so all result icons are drawn together.
                    if (!if_submitted) {
                        option.setSelected(true);
                        if_submitted=true;
                        listViewAdpater.notifyDataSetChanged();
                        // The second prompt text is revealed only after an answer is given.
                        tv2.setVisibility(View.VISIBLE);
                        if (option.isCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Cached child views of one option row, stored in the row's tag.
     */
    public class ViewHolder {
        public TextView textView;
        public ImageView icon;

        public ViewHolder(TextView textView,ImageView icon) {
            this.textView = textView;
            this.icon = icon;
        }
    }


    /**
     * Boxed flags; initData() sets both for every option it creates, so isSelected() and
     * isCorrect() do not return null for listed options.
     */
    public class WordOption {
        public String text;
        public Boolean selected;
        public Boolean correct;

        public String getText() {
            return text;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public Boolean isCorrect() {
            return correct;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setCorrect(Boolean cor) {
            this.correct = cor;
        }

        public Boolean isSelected() {
            return selected;
        }
    }

    @Override
    public void setListener() {
        // Tapping iv hides it and loads the same image into iv2 with the same source choice as
        // initData(), then shows iv2; tapping iv2 restores iv.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);

                if (myuser.m_olduser) {
                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" +exercise.getUrl(), imageOptions, null);
                } else {
                    String path=BaseMyApplication.cachePath+myuser.m_CurBookid+"_"+exercise.getUrl();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(exercise.label+"&filename="+exercise.getUrl());
                    }
                    x.image().bind(iv2, path, imageOptions, null);
                }

                iv2.setVisibility(View.VISIBLE);
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });

        // Opens ActivityCjcGameLian; the button's row is visible only on the item where poos
        // equals summ-1.
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }
}
