/*
 * Shows one word from a list as a page: its text, phonetic and meaning, an image and a
 * pronunciation sound. load must run before initView and initData, because it stores the list, the
 * index and the pager position and picks the current word that those methods read without null
 * checks. When the page becomes visible, playback starts after 500 ms if the word has a phonetic,
 * and tapping the audio icon plays it again. myuser.m_olduser decides where the image and sound
 * come from: URLs when false, the word's source when true. One MediaPlayer is shared by every
 * instance through a static field.
 */
package app.core.main.storybook;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.R;

import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;

@ContentView(R.layout.fragment_hb_word_detail)
public class WordDetailFragment extends BaseFragment {
    public List<WordDetail> wordArrayList;
    public ImageOptions imageOptions;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.iv)
    public ImageView iv;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
     /**
      * Zero-based position in wordArrayList; the title shows it plus one, so index 2 of 10 words
      * reads 3/10.
      */
     private int _index;
    /**
     * Set only by load; setUserVisibleHint unboxes it, so load must run before the fragment is
     * made visible.
     */
    private Integer pos;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    private WordDetail nowword;
    /**
     * Static, so every page reuses or resets the same player instead of creating its own.
     */
    private static MediaPlayer mediaPlayer;


    @Override
    public void initView() {
        title_tv.setText("单词趣背"+(_index+1)+"/"+wordArrayList.size());
    }

    @Override
    public void setListener() {
        audio_iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play0();
            }
        });
        // Tapping the image replays the small_to_big animation, the same one that runs when a
        // remote image finishes loading.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animator animator =
                        AnimatorInflater.loadAnimator(getContext(),
                                R.animator.small_to_big);
                iv.invalidate();
                animator.setTarget(iv);
                animator.start();
            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });
    }

    @Override
    public void initData() {
        // 5 dp corner radius and fit-centre scaling, with the launcher icon shown while loading
        // and on failure.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        tv1.setText(nowword.getWord());
        tv2.setText(AppData.toSpanned(nowword.getPhonetic()));
       // The meaning is set only when non-null; otherwise tv3 keeps whatever text it already had.
       if (nowword.getMeaning()!=null){
            tv3.setText(nowword.getMeaning());

        }
        // When false, the image loads from imageUrl only if both imageUrl and the category are
        // non-empty; when true, the source loads it only if the category is non-empty and the
        // source is non-null.
        if (!myuser.m_olduser) {
            if (TextUtils.isEmpty(nowword.imageUrl)) {
            } else {
                if (TextUtils.isEmpty(nowword.getCategory())) {
                } else {
                    x.image().bind(iv, nowword.imageUrl, imageOptions, new ImageLoadCallback());
                }
            }
        } else {
            if (nowword.getCategory() == null || nowword.getCategory().equals("")) {
            } else {
                if (nowword.getSource() == null) {
                } else {
                    nowword.getSource().loadImage();
                }
            }
        }
    }

    public void load(List<WordDetail> wordArrayList, int index, int position, ViewPager viewPager) {
      this.wordArrayList = wordArrayList;
        _index=index;
        pos = position;
         // The index must lie within the list, or get throws IndexOutOfBoundsException; nowword is
         // chosen once here.
         nowword = this.wordArrayList.get(_index);

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page is shown again, its title, such as the 3/10 counter, appears as a
        // toast.
        if (!hidden) {
            ToastUtil.show(title_tv.getText()+"");
             }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the player is shared, this also stops sound started from another page; setting
        // it to null makes the next play0 build a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only onSuccess acts, running the zoom animation on iv; the other callbacks are empty.
     */
    public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }

        @Override
        public void onSuccess(Drawable result) {
            Animator animator =
                    AnimatorInflater.loadAnimator(getContext(),
                            R.animator.small_to_big);
            iv.invalidate();
            animator.setTarget(iv);
            animator.start();

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A negative pos turns autoplay off; after the delay, play0 runs only if the list is
        // loaded and the word's phonetic is non-empty.
        if (getUserVisibleHint() && pos > -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wordArrayList == null) {
                        return;
                    }
                    if (nowword.getPhonetic() == null || nowword.getPhonetic().equals("")) {
                        return;
                    }else {
                        play0();
                    }

                }
            }, 500);
        }
    }

    /**
     * The first call creates the shared player; later calls reset it so that a new data source can
     * be set. With m_olduser false, both the phonetic and audioUrl must be non-empty; the player
     * then prepares asynchronously and starts in the prepared callback. With m_olduser true, the
     * word's source plays the sound and the shared player gets no data.
     */
    public void play0() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (!myuser.m_olduser) {
                    if (TextUtils.isEmpty(nowword.getPhonetic()) || TextUtils.isEmpty(nowword.audioUrl)) {
                        // The new player is already stored, so after this early return the next
                        // call takes the reset path.
                        return;
                    }
                    // Both values are known to be non-empty here, so setDataSource is reached.
                    if (!TextUtils.isEmpty(nowword.getPhonetic())) {
                        if (!TextUtils.isEmpty(nowword.audioUrl)) {
                            mediaPlayer.setDataSource(nowword.audioUrl);
                        }
                    }
                } else {
                    if (nowword.getSource() != null) {
                        nowword.getSource().play();
                    }
                    // old-user audio is played by the source, not by the shared player
                    return;
                }
                // prepareAsync returns at once, and an IOException from setDataSource skips it
                // through the catch; playback begins in the prepared listener set below.
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // nan_gif marks the sound as playing; the completion listener restores the
                        // nan icon.
                        audio_iv_1.setImageResource(R.mipmap.nan_gif);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audio_iv_1.setImageResource(R.mipmap.nan);

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // reset stops any sound in progress and returns the player to the idle state, which
            // setDataSource requires before it can be called again.
            mediaPlayer.reset();
            try {
                if (!myuser.m_olduser) {
                    if (TextUtils.isEmpty(nowword.getPhonetic()) || TextUtils.isEmpty(nowword.audioUrl)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(nowword.getPhonetic())) {
                        if (!TextUtils.isEmpty(nowword.audioUrl)) {
                            mediaPlayer.setDataSource(nowword.audioUrl);
                        }
                    }
                } else {
                    if (nowword.getSource() != null) {
                        nowword.getSource().play();
                    }
                    // old-user audio is played by the source, not by the shared player
                    return;
                }
             } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // In this branch prepareAsync follows the catch, and is reached only when
            // setDataSource succeeded.
            mediaPlayer.prepareAsync();


            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // Same icon swap as on the first call: nan_gif while playing, then nan once
                    // playback completes.
                    audio_iv_1.setImageResource(R.mipmap.nan_gif);


                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audio_iv_1.setImageResource(R.mipmap.nan);


                }
            });

        }

    }

}
