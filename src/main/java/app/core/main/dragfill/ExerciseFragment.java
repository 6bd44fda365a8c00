/*
 * Shows one exercise from a list as a sentence, a hint, an optional explanation, an image tied to
 * the exercise's audio file name, and a tappable list of options. load stores the list and index,
 * and initData must run after it because it reads both. initData fills the views and builds one
 * Option per line of the image-names text, marking as correct the option whose index equals the
 * parsed answer info. OptionAdapter draws the rows. On the first tap it writes the answer into the
 * shared Exercise, redraws the icons, reveals the hint and explanation, and plays a right or error
 * sound.
 */
package app.core.main.dragfill;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise;

/**
 * The layout and every view field marked with ViewInject are injected by xUtils from these
 * annotations, so the views are filled before initData and setListener use them.
 */
@ContentView(R.layout.fragment_exercise1)
public class ExerciseFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    @ViewInject(R.id.iv)
    public ImageView iv;
    @ViewInject(R.id.iv2)
    public ImageView iv2;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    private ArrayList<Exercise> exercises;
    private int ex_index;
    private int summ;
    private int poos;
    private ExerciseFragment.OptionAdapter listViewAdpater;
    private ArrayList<ExerciseFragment.Option> dataObjs;
    public ImageOptions imageOptions;
    /**
     * The item at ex_index, shared by initData, the adapter and the click handlers, which change
     * its answered state and user answer in place.
     */
    private Exercise exercise;

    @Override
    public void initView() {

    }

    @Override
    public void initImmersionBar() {
        // Status bar and navigation icons are set to light, not dark.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarDarkFont(false);
        statusBar.navigationBarDarkIcon(false);
        statusBar.init();
    }

    /**
     * Only stores references; nothing is drawn until initData reads them.
     */
    public void load(ArrayList<Exercise> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
        this.summ = summ;
    }

    @Override
    public void initData(){

        //图片的属性
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Throws if ex_index is outside the list.
        exercise = exercises.get(ex_index);



        String q =  exercise.getQuestion();
        // The caret splits the question into sentence and hint, so "I __ a boy^am" gives sentence
        // "I __ a boy" and hint "am". With three parts, such as "a^b^c", the sentence is "a", the
        // hint is empty and tv2 is hidden. Text made only of carets splits to zero parts, and
        // nothing is set.
        String[] q_strings =q.split("\\^");
        if(q_strings.length==2){
            exercise.setSentence(q_strings[0]);
            exercise.setHint(q_strings[1]);
            tv1.setText(AppData.toSpanned(exercise.getSentence()));
            tv2.setText(exercise.getHint());
        }else if(q_strings.length>0){
            exercise.setSentence(q_strings[0]);
            exercise.setHint("");
            tv1.setText(AppData.toSpanned(exercise.getSentence()));
            tv2.setVisibility(View.GONE);
        }


        //将配套解析显示
        if(exercise.getTranslation()!=null&&!exercise.getTranslation().equals("")&&exercise.isAnswered()){
            // Checked against isAnswered so that an exercise already answered shows its
            // explanation again when it is redrawn.
            tv3.setText("解析："+exercise.getTranslation());
            tv3.setVisibility(View.VISIBLE);
        }


        //将填充，所放置的音频内容填充，同时显示播放组件
        if(exercise.getAudioFileName()!=null&&!exercise.getAudioFileName().equals("")) {
            // The image comes from a remote path for old users. For other users it comes from the
            // local file named book id, underscore, file name when that file exists, and otherwise
            // through the proxy URL built from proxyBaseUrl and a filename parameter.
            iv_ll.setVisibility(View.VISIBLE);

            if (myuser.m_olduser){
                x.image().bind(iv, "http://files.example/upload/exercise/mp3/"+exercise.getAudioFileName(), imageOptions,null);
            }else {
                String path = BaseMyApplication.downloadDir+myuser.m_CurBookid+"_"+exercise.getAudioFileName();
                File file = new File(path);
                if (file.exists()) {
                    x.image().bind(iv, path, imageOptions,null);
                } else {
                    String url = BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl + "&filename=" + exercise.getAudioFileName());
                    x.image().bind(iv, url, imageOptions,null);
                }
            }
        }

        //把选项内容拆分开来，构造可选项
        String[] o_string ;
        // Old users' option lines are separated by "\n", other users' by "\r\n"; splitting "\r\n"
        // text on "\n" alone would leave a trailing "\r" on each option.
        if (myuser.m_olduser){
            o_string=exercise.getImageNames().split("\n");
        }else {
            o_string=exercise.getImageNames().split("\r\n");
        }
        // A zero-based index; answer info "2" with lines A, B, C marks C correct, and an index
        // outside the lines marks none. Text that is not an integer throws NumberFormatException.
        int answerInfo = Integer.parseInt(exercise.getAnswerInfo());
        // Empty only when the text consists of separators alone, in which case no adapter is set.
        if (o_string.length > 0) {
            // 设置填充适配器的内容
            dataObjs = new ArrayList<>();
            for (int i = 0; i < o_string.length; i++) {
                ExerciseFragment.Option exerciseFragmentOption = new ExerciseFragment.Option();
                exerciseFragmentOption.setText(o_string[i]);
                exerciseFragmentOption.setSelected(false);
                exerciseFragmentOption.setCorrect(i == answerInfo ? true : false);
                dataObjs.add(exerciseFragmentOption);
            }
            listViewAdpater = new ExerciseFragment.OptionAdapter(getContext(), dataObjs);
            listview.setAdapter(listViewAdpater);
        }
    }

    @Override
    public void setListener() {
        // Tapping iv hides it and loads the same image into iv2 before showing it; tapping iv2
        // hides it and shows iv again. Each tap on iv binds iv2 anew.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                if (myuser.m_olduser){
                    x.image().bind(iv2, "http://files.example/upload/exercise/mp3/" + exercise.getAudioFileName(), imageOptions,null);
                }else {
                    String path = BaseMyApplication.downloadDir+myuser.m_CurBookid+"_"+exercise.getAudioFileName();
                    File file = new File(path);
                    if (file.exists()) {
                        x.image().bind(iv2, path, imageOptions,null);
                    } else {
                        String url = BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl + "&filename=" + exercise.getAudioFileName());
                        x.image().bind(iv2, url, imageOptions,null);
                    }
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
    }



    //选项的ViewHolder
    public class ViewHolder {
        /**
         * Cached views of one row, kept as the row's tag so recycled rows skip findViewById.
         */
        public TextView text;
        public ImageView icon;
        public ViewHolder(TextView text, ImageView icon) {
            this.text = text;
            this.icon = icon;
        }
    }

    //选项的Adapter
    public class OptionAdapter extends BaseListAdapter {
        /**
         * Shares dataObjs with the fragment, so a selection set here is the state that later
         * redraws read.
         */
        public OptionAdapter(Context context, List<ExerciseFragment.Option> itemList) {
            super(context, itemList);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder = new ViewHolder(tv, img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final int pos = position;
            final ExerciseFragment.Option option = (ExerciseFragment.Option) list.get(position);
            viewHolder.text.setText(option.getText());
            // Icons are drawn only after answering. The chosen row shows correct or error, and an
            // unchosen correct row shows correct. With answer 1 and user answer 2, row 1 shows
            // correct, row 2 shows error, and other rows are invisible.
            if (exercise.isAnswered()) {
                // Recomputed on every draw from the stored user answer, so selection follows the
                // exercise rather than earlier Option state.
                option.setSelected(pos == Integer.parseInt(exercise.getUserAnswer()) ? true : false);
                if (option.isSelected()) {
                    if (option.isCorrect()) {
                        viewHolder.icon.setImageResource(R.mipmap.correct);
                    } else {
                        viewHolder.icon.setImageResource(R.mipmap.error);
                    }
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    if (option.isCorrect()) {
                        viewHolder.icon.setImageResource(R.mipmap.correct);
                        viewHolder.icon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.icon.setVisibility(View.INVISIBLE);
                    }
                }
            }


            // Set again on each bind so pos and option match the row currently shown.
            viewHolder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts; setAnswered runs before notifyDataSetChanged so
                    // the redraw takes the icon branch.
                    if (!exercise.isAnswered()) {
                        option.setSelected(true);
                        exercise.setAnswered(true);
                        exercise.setUserAnswer(pos + "");
                        listViewAdpater.notifyDataSetChanged();

                        //将填空的解析的内容显示出来
                        tv2.setVisibility(View.VISIBLE);
                        //将配套解析显示
                        if(exercise.getTranslation()!=null&&!exercise.getTranslation().equals("")){
                            // Unlike initData, this ignores isAnswered, since the exercise has
                            // just been answered.
                            tv3.setText("解析："+exercise.getTranslation());
                            tv3.setVisibility(View.VISIBLE);
                        }

                        if (option.isCorrect()) {
                            // Revealed records whether the tapped option was the correct one.
                            exercise.setRevealed(true);
                            playRightAudio();
                        } else {
                            exercise.setRevealed(false);
                            playErrorAudio();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    public class Option {

        public Option() {
        }

        public String text;
        /**
         * Boxed and null until set; initData sets selected and correct for every option before the
         * adapter reads them.
         */
        public Boolean selected;
        public Boolean correct;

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

}
