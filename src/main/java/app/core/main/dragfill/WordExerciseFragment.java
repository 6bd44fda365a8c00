/*
 * Shows one picture-choice exercise from a list and lets the user answer it once by tapping an
 * image in a grid. load must run before initData, because initData reads the stored list to pick
 * the current exercise and parses its question and answer info; initView then fills the sentence,
 * the hint and the grid from that exercise. A tap records the answer on the exercise, fills the
 * blank with the correct word, colours the cells and plays a right or wrong sound. Audio goes
 * through one static MediaPlayer shared by every instance, and audioOwner marks the instance that
 * last started playback.
 */
package app.core.main.dragfill;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise2)
public class WordExerciseFragment extends BaseFragment {



    /**
     * Set in initData from exercises at ex_index; the grid adapter and the click handlers all read
     * and update this object.
     */
    private ExerciseBank.ExerciseGroup.Exercise exercise;
    private ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;
    private int ex_index;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.play_iv)
    public ImageView iv;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;
    @ViewInject(R.id.gridView)
    public GridView gridView;
    public ImageOptions imageOptions;

    /**
     * Parsed from answer info of the form "index^word", so "2^apple" gives 2 and "apple"; -1 and
     * "" mean no answer info was given.
     */
    private int answer_index = -1;
    private String answer_word = "";
    /**
     * Static, so every fragment instance shares one player; only the instance stored in audioOwner
     * releases it in onDestroyView.
     */
    private static MediaPlayer mediaPlayer;
    private static WordExerciseFragment audioOwner;

    @ViewInject(R.id.tv3)
    public TextView tv3;
    /**
     * Grid position of the user's tap, -1 until a cell is tapped.
     */
    private int user_answer = -1 ;

    public WordExerciseFragment() {
    }

    /**
     * The first call creates the player; later calls reset it so a new data source can be set on
     * the same object. prepareAsync returns at once, and playback starts in onPrepared, which also
     * swaps the button icon; completion restores the idle icon. The listeners are replaced on
     * every call, so callbacks touch the icon of the instance that called last. Returning false
     * from onError leaves the error unhandled, so MediaPlayer then calls the completion listener
     * and the idle icon comes back.
     */
    private void playAudio(String path) {
        audioOwner = this;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(path);

                //异步准备
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                // An I/O failure is only printed; the player stays in whatever state it reached
                // and no sound plays.
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);

                //异步准备
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * dataList holds image file names and proxyUrls holds proxy base URLs at the same positions,
     * so for users who are not old users proxyUrls needs an entry for each position whose image is
     * not cached.
     */
    public class WordGridAdapter extends BaseListAdapter {

        public ArrayList<String> proxyUrls;

        public WordGridAdapter(Context mContext, ArrayList<String> list, ArrayList<String> urls) {
            super(mContext, list);
            proxyUrls = urls;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled cell keeps its ViewHolder in the tag, so the image view is looked up only
            // once per inflated cell.
            if (view == null) {
                view = this.inflater.inflate(R.layout.word_ex2_grid_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv);
                holder = new ViewHolder(imageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Old users load from a fixed server path. Others use the cached file named cacheDir +
            // book id + "_" + file name if it exists, and otherwise a proxy URL built from the
            // base URL with "&filename=" and the name appended.
            if(myuser.m_olduser) {
                x.image().bind(holder.imageView, "http://media.example/upload/exercise/img/" + dataList.get(position), imageOptions, null);
            } else{
                String fc =  BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + dataList.get(position);
                String img_url = new File(fc).exists() ? fc : BaseMyApplication.getProxy().getProxyUrl(proxyUrls.get(position)+"&filename="+ dataList.get(position));

                x.image().bind(holder.imageView, img_url,
                        imageOptions, null);
            }


            // Colours appear only after an answer exists, and userAnswer must parse as an integer.
            // The checks run in order: a correct tap turns green, a wrong tap turns red, and the
            // correct cell always turns green. For example, with answer_index 1 and a tap on 3,
            // cell 3 turns red and cell 1 turns green.
            if(exercise.isAnswered() && Integer.parseInt(exercise.getUserAnswer()) != -1){
                if(position == Integer.parseInt(exercise.getUserAnswer())&& position ==answer_index){
                    view.setBackgroundColor(Color.parseColor("#008000"));
                }
                if(position == Integer.parseInt(exercise.getUserAnswer())&& Integer.parseInt(exercise.getUserAnswer())!=answer_index){
                    view.setBackgroundColor(Color.parseColor("#d83b36"));
                }
                if(position == answer_index){
                    view.setBackgroundColor(Color.parseColor("#008000"));
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the first tap counts, because isAnswered becomes true here;
                    // notifyDataSetChanged redraws every cell so the colours above take effect.
                    if(!exercise.isAnswered()){//未答题
                        user_answer = position;

                        exercise.setUserAnswer(user_answer + "");
                        exercise.setAnswered(true);
                        notifyDataSetChanged();

                        tv3.setVisibility(View.VISIBLE);
                        // The blank marker "_?_" set in initData is replaced with the correct word
                        // whether the tap was right or wrong.
                        tv2.setText(tv2.getText().toString().replace("_?_",answer_word));


                        // revealed records whether the tap was correct: true for a right answer,
                        // false for a wrong one.
                        if(user_answer==answer_index){//right*
                            exercise.setRevealed(true);
                            playRightAudio();
                        }else{//error
                            exercise.setRevealed(false);
                            playErrorAudio();
                        }
                    }


                }
            });

            return view;
        }


    }


    public class ViewHolder {
        public ImageView imageView;

        public ViewHolder(ImageView imageView) {
            this.imageView = imageView;
        }

    }

    /**
     * Stores the list and index for initData, which must run afterwards to pick the exercise.
     */
    public void load(ArrayList<ExerciseBank.ExerciseGroup.Exercise> list,int ex_index,int type){
        exercises = list;
        this.ex_index = ex_index;
    }
    @Override
    public void setListener() {
        // Builds the same audio source as the autoplay in setUserVisibleHint: the server path for
        // old users, otherwise a cached file or a proxy URL.
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myuser.m_olduser) {
                    playAudio("http://media.example/upload/exercise/mp3/" + exercise.getAudioFileName());
                }else{
                    String fc =  BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + exercise.getAudioFileName();
                    String aud_url = new File(fc).exists() ? fc : BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl+"&filename="+exercise.getAudioFileName());

                    playAudio( aud_url);
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {

        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .init();

    }

    /**
     * The per-exercise state is reset first, so values left from earlier data do not carry over
     * when no answer info is present.
     */
    @Override
    public void initData() {
        answer_index = -1 ;
        answer_word = "" ;
        user_answer = -1 ;
        //加载资源
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setRadius(DensityUtil.dip2px(5))
                // 设置ImageView的scaleType
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        exercise = exercises.get(ex_index);
        String[] xxss = exercise.getQuestion().split("\\^");
        exercise.setSentence(xxss[0]);
        if(exercise.getSentence().indexOf("___")>=0){
            exercise.setSentence(exercise.getSentence().replace("___","_?_"));
        }
        if(xxss.length>=2){
            exercise.setHint(xxss[1]);
        }
        // Answer info needs both parts, with an integer first part; without a "^" the read of
        // info_ss[1] throws.
        if(exercise.getAnswerInfo()!=null&&!exercise.getAnswerInfo().equals("")){
            String[] info_ss = exercise.getAnswerInfo().split("\\^");
            answer_index = Integer.parseInt(info_ss[0]);
            answer_word = info_ss[1];
        }


    }

    @Override
    public void initView() {
        // Uses the sentence, hint and audio name that initData set up, so it must run after
        // initData.
        tv2.setText(exercise.getSentence());
        if(exercise.getHint()!=null){
            tv3.setText(exercise.getHint());

        }
        if(exercise.getAudioFileName()!=null && !exercise.getAudioFileName().equals("")){
            iv_ll.setVisibility(View.VISIBLE);
        }

        // imgs receives the image names and imgs2 the proxy URLs. URLs are always split on "\r\n",
        // while names are split on "\n" for old users and on "\r\n" for everyone else.
        ArrayList<String>imgs = new ArrayList<>();
        ArrayList<String>imgs2 = new ArrayList<>();
        String split = "\r\n";


        if(!TextUtils.isEmpty(exercise.imageUrls)) {
            Collections.addAll(imgs2, exercise.imageUrls .split(split));
        }
        if(!TextUtils.isEmpty(exercise.getImageNames()) ) {
            if (myuser.m_olduser) {
                split = "\n" ;
            }
            Collections.addAll(imgs, exercise.getImageNames().split(split));
        }



            gridView.setAdapter(new WordGridAdapter(getContext(), imgs,imgs2));


    }


    /**
     * Once the fragment becomes visible, its audio starts after 500 ms. The null check on exercise
     * covers a visibility change that arrives before initData has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            //是否可见
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (exercise!=null&& exercise.getAudioFileName() != null && !exercise.getAudioFileName().equals("")) {
                        if(myuser.m_olduser) {
                            playAudio("http://media.example/upload/exercise/mp3/" + exercise.getAudioFileName());
                        }else{
                            String fc =  BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + exercise.getAudioFileName();
                            String aud_url = new File(fc).exists() ? fc : BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl+"&filename="+exercise.getAudioFileName());

                            playAudio( aud_url);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Only the instance that last played releases the shared player, so closing another fragment
     * leaves its sound running. Setting the player to null makes the next playAudio call create a
     * fresh one.
     */
    @Override
    public void onDestroyView() {
        if (mediaPlayer != null && audioOwner == this) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioOwner = null;
        }
        super.onDestroyView();
    }


}
