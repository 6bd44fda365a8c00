/*
 * Shows one listening exercise with a sentence, an optional hint, a list of answer options and a
 * button that plays the exercise's audio. load must run before initData, which picks the exercise
 * by index, fills the text views and builds the option list. A single static MediaPlayer is shared
 * by every instance, and playerOwner records which fragment last started it so that only that
 * fragment releases it. Audio plays on a tap of iv_ll and again 500 ms after the fragment becomes
 * visible to the user. Tapping an option records the answer on the Exercise once and redraws the
 * list with right and wrong icons.
 */
package app.core.main.dragfill;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise;

@ContentView(R.layout.fragment_exercise4)
public class ExerciseAudioFragment extends BaseFragment {
    /**
     * Set by load and read by initData; ex_index selects the entry shown here.
     */
    private ArrayList<Exercise> exercises;
    private int ex_index;
    private Exercise exercise;
    /**
     * Built in initData, one item per option line, in the same order as the lines so positions
     * match answer indexes.
     */
    private ArrayList<OptionItem> dataObjs;
    private OptionAdapter listViewAdpater;
    @ViewInject(R.id.listview)
    private ListView listview;
    /**
     * Static, so one player serves all instances and starting audio in one fragment replaces audio
     * from another.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The fragment that last called playAudio; onDestroyView releases the shared player only when
     * it matches.
     */
    private static ExerciseAudioFragment playerOwner;
    @ViewInject(R.id.play_iv)
    public ImageView play_iv;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With m_olduser set, the file is fetched from a fixed remote folder; otherwise a
                // local file named audioDir + m_CurBookid + "_" + file name is tried first.
                if (myuser.m_olduser){
                    playAudio("http://media.example/upload/exercise/mp3/" + exercise.getAudioFileName());
                }else{
                    String wavPath = BaseMyApplication.audioDir + myuser.m_CurBookid + "_" + exercise.getAudioFileName();
                    File file = new File(wavPath);
                    // Stream through the caching proxy when no local copy exists
                    if(!file.exists()){
                        wavPath = BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl+"&filename="+exercise.getAudioFileName());
                    }
                    playAudio(wavPath);
                }

            }
        });
    }

    @Override
    public void initData() {
        // Needs load to have run first, or exercises is null; an out-of-range index throws.
        exercise = exercises.get(ex_index);

        // A question "A^B" gives sentence "A" and hint "B". Any other part count falls to the next
        // branch, which keeps only the first part and hides the hint. A split that yields no parts
        // leaves both views untouched.
        String[] arr = exercise.getQuestion().split("\\^");
        if (arr.length == 2) {
            exercise.setSentence(arr[0]);
            exercise.setHint(arr[1]);
            tv1.setText(AppData.toSpanned(exercise.getSentence()));
            tv2.setText(exercise.getHint());
        } else if (arr.length > 0) {
            exercise.setSentence(arr[0]);
            exercise.setHint("");
            tv1.setText(AppData.toSpanned(exercise.getSentence()));
            tv2.setVisibility(View.GONE);
        }
        String linesStr;
        // The option lines are split on "\n" when m_olduser is set and on "\r\n" otherwise.
        if (myuser.m_olduser){
            linesStr = exercise.getImageNames();
            arr = linesStr.split("\n");
        }else{
            linesStr = exercise.getImageNames();
            arr = linesStr.split("\r\n");
        }
        // The answer info must be a plain integer, or this throws NumberFormatException; it is a
        // zero-based line index, so "2" marks the third option as correct.
        int correctAnwer = Integer.parseInt(exercise.getAnswerInfo());

        if (arr.length > 0) {
            dataObjs = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                OptionItem item = new OptionItem();
                item.setText(arr[i]);
                item.setChecked(false);
                item.setCorrect(i == correctAnwer);
                dataObjs.add(item);
            }

            listViewAdpater = new OptionAdapter(getContext(), dataObjs);
            listview.setAdapter(listViewAdpater);
        }
        // The play button is only ever made visible here; with no audio file name it keeps
        // whatever visibility the layout gives it.
        if (exercise.getAudioFileName() != null && !exercise.getAudioFileName().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the shared list and index for initData; the third argument is not read.
     */
    public void load(ArrayList<Exercise> exercises, int index,int test) {
        this.exercises = exercises;
        this.ex_index = index;
    }


    /**
     * Playback starts asynchronously in onPrepared, which switches the icon to icon_play, and
     * completion switches it back to role_hf0. An IOException from setDataSource is only logged,
     * so nothing plays and the icon stays unchanged.
     */
    private void playAudio(String mp3Uri) {
        playerOwner = this;
        // The first call creates the player; later calls go through reset instead so the same
        // player can take a new source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(mp3Uri);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener((new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                }));
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        // Returning false tells MediaPlayer the error was not handled, so it then
                        // calls the completion listener, which resets the icon.
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // reset returns the player to its idle state, which setDataSource requires when a
                // source was set before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mp3Uri);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener((new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                }));
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A fragment whose audio was replaced by another fragment's must not release the player
        // the other one is still using.
        if (playerOwner == this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Clearing the static field makes the next playAudio create a fresh player instead
                // of touching the released one.
                mediaPlayer = null;
            }
            playerOwner = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    /**
     * Runs on visibility changes and may come before initData, which is why the delayed task
     * checks exercise for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 当Fragment被用户所看到的话，在延时500ms后播放音频
        if (getUserVisibleHint()) {
            // The Handler is bound to the calling thread's looper, so the task runs on that thread
            // after 500 ms, even if the fragment has been hidden in the meantime.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (exercise!=null&&exercise.getAudioFileName() != null && !exercise.getAudioFileName().equals("")) {
                        if (myuser.m_olduser){
                            playAudio("http://media.example/upload/exercise/mp3/" + exercise.getAudioFileName());
                        }else{
                            // Same source choice as the tap handler: local file when present,
                            // otherwise the proxy URL built from proxyBaseUrl and the file name.
                            String wavPath = BaseMyApplication.audioDir + myuser.m_CurBookid + "_" + exercise.getAudioFileName();
                            File file = new File(wavPath);
                            if(!file.exists()){
                                wavPath = BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl+"&filename="+exercise.getAudioFileName());
                            }
                            playAudio(wavPath);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * One row of the option list. checked and correct are boxed Booleans, set for every item when
     * initData builds the list.
     */
    public class OptionItem {
        public String text;
        public Boolean correct;
        public Boolean checked;

        public Boolean isChecked() {
            return checked;
        }

        public void setChecked(Boolean bool) {
            checked = bool;
        }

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

    }

    /**
     * Binds OptionItem rows and handles the single answer tap; it reads exercise and
     * listViewAdpater from the enclosing fragment.
     */
    public class OptionAdapter extends BaseListAdapter<OptionItem> {

        public OptionAdapter(Context context, List<OptionItem> mDatas) {
            super(context, mDatas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated and its two child views are cached in a
            // ViewHolder on its tag, and reused rows take them back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView imgView = (ImageView) convertView.findViewById(R.id.img);
                holder = new ViewHolder(tv, imgView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OptionItem item = list.get(position);
            holder.text.setText(item.getText());
            // Once answered, checked is recomputed from the stored user answer on each bind. A
            // wrong choice shows the error icon, the correct option always shows the correct icon,
            // and all other rows hide the icon. For example, with answer 1 and user choice 3, row
            // 3 shows error and row 1 shows correct.
            if (exercise.isAnswered()) {
                item.setChecked(position == Integer.parseInt(exercise.getUserAnswer()));
                if (item.isChecked()) {
                    if (!item.isCorrect())
                        holder.icon.setImageResource(R.mipmap.error);
                    else
                        holder.icon.setImageResource(R.mipmap.correct);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    if (!item.isCorrect()) {
                        holder.icon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.icon.setImageResource(R.mipmap.correct);
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Only the first tap counts, because isAnswered blocks later ones. It stores the
            // position as a string, redraws the list so the icons above apply, shows the hint and
            // sets revealed to whether the choice was correct.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!exercise.isAnswered()) {
                        item.setChecked(true);
                        exercise.setAnswered(true);
                        exercise.setUserAnswer(position + "");
                        listViewAdpater.notifyDataSetChanged();
                        tv2.setVisibility(View.VISIBLE);
                        if (item.isCorrect()) {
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

    /**
     * Holds a row's text and icon views so getView does not call findViewById on each bind.
     */
    public class ViewHolder {
        public TextView text;
        public ImageView icon;

        public ViewHolder(TextView tv, ImageView img) {
            text = tv;
            icon = img;
        }
    }
}
