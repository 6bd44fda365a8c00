/*
 * Shows one word from a list as a page in a pager: the English word, the phonetic text converted
 * from HTML, the Chinese meaning, a picture and a pronunciation button. load must run before the
 * view is built, because initData and initView read nowword and wordArrayList. `myuser.m_olduser`
 * chooses where the picture and audio URLs come from: the nested Qn object for old users, or the
 * photourl and audio0url fields for everyone else. Pronunciation goes through a static MediaPlayer
 * shared by every page, and a page that becomes visible plays its word automatically after 500 ms.
 */
package com.quaderel.xgnyytbx.hb;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.quaderel.xgnyytbx.DataSave;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.vw.ToastMaker;

import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_hb_word_detail)
public class FragmentHbWordDetail extends BaseFragment {

    /**
     * Set by load; _index selects nowword from it, and its size is the total shown in the title.
     */
    List<HbWord> wordArrayList;
    private int _index;
    private HbWord nowword;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.iv)
    ImageView iv;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    /**
     * Static, so every page shares one player, and play0 on one page resets whatever another page
     * was playing.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Copied from load; setUserVisibleHint unboxes it, so load must run before the page can become
     * visible.
     */
    private Integer pos;

    ImageOptions imageOptions;

    @Override
    protected void initData() {
        // Corner radius is 5 dp converted to pixels, and the launcher icon is shown while loading
        // and on failure.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Throws NullPointerException if load has not set nowword; tv3 below keeps its layout text
        // when there is no Chinese meaning.
        tv1.setText(nowword.getEn());
        tv2.setText(DataSave.fromHtml(nowword.getPhonetic()));
        if (nowword.getZh() != null) {
            tv3.setText(nowword.getZh());
        }

        // Old users need a non-empty photo field plus a Qn photo, which supplies the URL. Other
        // users need both photourl and photo to be non-empty. Otherwise the image view is left as
        // laid out.
        if(myuser.m_olduser){
            if (nowword.getPhoto() != null && !nowword.getPhoto().equals("")) {
                if (nowword.getQn() != null && nowword.getQn().getPhoto() != null) {
                    x.image().bind(iv, nowword.getQn().getPhoto().getUrl(), imageOptions, new CustomBitmapLoadCallBack());
                }
            }
        }else {
            if (!TextUtils.isEmpty(nowword.photourl) && !TextUtils.isEmpty(nowword.getPhoto())) {
                x.image().bind(iv, nowword.photourl, imageOptions, new CustomBitmapLoadCallBack());
            }
        }


    }

    @Override
    protected void initView() {
        // Counts from 1: index 0 in a list of 20 words shows 1/20 after the prefix.
        title_tv.setText("单词趣背" + (_index + 1) + "/" + wordArrayList.size());
    }

    @Override
    protected void setListener() {
        audio_iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHbWordDetail.this.play0();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture replays the same small_to_big animation that runs after the
                // image has loaded.
                Animator animator = AnimatorInflater.loadAnimator(FragmentHbWordDetail.this.getContext(), R.animator.small_to_big);
                FragmentHbWordDetail.this.iv.invalidate();
                animator.setTarget(FragmentHbWordDetail.this.iv);
                animator.start();
            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity instead of only leaving this page.
                getActivity().finish();
            }
        });
    }

    /**
     * Mirrors the source choice in play0, so play0 returns early instead of preparing a player
     * with no data source. Old users need a Qn object with an audio_0 value; other users need both
     * audio_0 and audio0url to be non-empty.
     */
    private boolean hasAudioSource() {
        if (myuser.m_olduser) {
            return nowword.getQn() != null && nowword.getQn().getAudio_0() != null;
        }
        return !TextUtils.isEmpty(nowword.getAudio_0()) && !TextUtils.isEmpty(nowword.audio0url);
    }

    public void play0() {
        if (!hasAudioSource()) {
            return;
        }
        // The first call builds the shared player, and later calls reset it; both branches pick
        // the URL the same way.
        if (FragmentHbWordDetail.mediaPlayer == null) {
            FragmentHbWordDetail.mediaPlayer = new MediaPlayer();
            FragmentHbWordDetail.mediaPlayer.setAudioStreamType(3);
            try {
                if(myuser.m_olduser){
                    mediaPlayer.setDataSource(nowword.getQn().getAudio_0().getUrl());
                }else {
                    if (!TextUtils.isEmpty(nowword.getAudio_0()) && !TextUtils.isEmpty(nowword.audio0url)){
                        mediaPlayer.setDataSource(nowword.audio0url);
                    }
                }
                // prepareAsync returns at once; onPrepared starts playback and switches the icon
                // to nan_gif, and onCompletion switches it back to nan.
                FragmentHbWordDetail.mediaPlayer.prepareAsync();
                FragmentHbWordDetail.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        FragmentHbWordDetail.this.audio_iv_1.setImageResource(R.mipmap.nan_gif);
                    }
                });
                FragmentHbWordDetail.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(final MediaPlayer mp) {
                        FragmentHbWordDetail.this.audio_iv_1.setImageResource(R.mipmap.nan);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // reset puts the shared player back to idle, so a new source is accepted even while
            // another page's clip is playing.
            FragmentHbWordDetail.mediaPlayer.reset();
            try {
                if(myuser.m_olduser){
                    mediaPlayer.setDataSource(nowword.getQn().getAudio_0().getUrl());
                }else {
                    if (!TextUtils.isEmpty(nowword.getAudio_0()) && !TextUtils.isEmpty(nowword.audio0url)){
                        mediaPlayer.setDataSource(nowword.audio0url);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            FragmentHbWordDetail.mediaPlayer.prepareAsync();
            FragmentHbWordDetail.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    FragmentHbWordDetail.this.audio_iv_1.setImageResource(R.mipmap.nan_gif);

                }
            });
            FragmentHbWordDetail.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(final MediaPlayer mp) {
                    FragmentHbWordDetail.this.audio_iv_1.setImageResource(R.mipmap.nan);
                }
            });
        }
    }

    @Override
    public void initImmersionBar() {
        // Uses the barlibrary ImmersionBar, with status bar color transform and keyboard handling
        // both off for this page.
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static player is released only when the activity is finishing, so pages destroyed
        // while swiping leave it for the remaining pages.
        if (mediaPlayer != null && getActivity() != null && getActivity().isFinishing()) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The index must be within the list, or get throws IndexOutOfBoundsException.
     */
    public void load(List<HbWord> wordArrayList, int index, int pos, ViewPager viewPager) {
        this.wordArrayList = wordArrayList;
        _index = index;
        this.pos = pos;
        nowword = this.wordArrayList.get(_index);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the page is shown again after being hidden, its title text is shown as a long
            // toast.
            ToastMaker.showLongToast("" + title_tv.getText());
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Auto-play happens only for pages given a pos above -1. The runnable checks visibility
        // again after 500 ms, so a page swiped away within that time stays silent. The null check
        // on wordArrayList covers a page that has not been loaded.
        if (getUserVisibleHint() && this.pos > -1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (wordArrayList != null && getUserVisibleHint()) {
                        if (nowword.getAudio_0() != null && !nowword.getAudio_0().equals("")) {
                            FragmentHbWordDetail.this.play0();
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * Only onSuccess acts: once the picture is bound, it plays the small_to_big animation on the
     * image view.
     */
    public class CustomBitmapLoadCallBack implements Callback.ProgressCallback<Drawable> {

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
            // invalidate comes before the animator is targeted and started, the same order as the
            // tap handler.
            Animator animator = AnimatorInflater.loadAnimator(FragmentHbWordDetail.this.getContext(), R.animator.small_to_big);
            FragmentHbWordDetail.this.iv.invalidate();
            animator.setTarget(FragmentHbWordDetail.this.iv);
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
}
