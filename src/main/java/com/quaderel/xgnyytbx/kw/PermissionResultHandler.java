/*
 * Handles the RECORD_AUDIO permission result for request code 1 and toggles recording of the
 * activity's current sentence. If recording is running, it stops it. Otherwise it pauses reading
 * and preview playback and hides the score views. It then starts an AudioRecorder writing under
 * the app's kewen_stt folder, plus a countdown that stops the take when it runs out. The
 * recorder's completion goes to a ConvertTask, which hands off to PlayResultRunnable. All three
 * reach the activity's fields through the recordListener chain.
 */
package com.quaderel.xgnyytbx.kw;

import app.base.common.util.AudioRecorder;
import common.app.core.util.ToastUtil;
import app.ui.main.word.CountdownTimer;
import app.lib.common.catalog.Catalog;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;

public class PermissionResultHandler implements BaseActivity.PermissionCallback {
    public final RecordClickListener recordListener;

    public PermissionResultHandler(RecordClickListener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        // Only request code 1 is handled, the code RecordClickListener passes; any other code is
        // ignored.
        if (requestCode == 1) {
            // An empty grantResults array counts as denied and falls through to the toast at the
            // end.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both indexes must be above -1 for a sentence to count as selected;
                // now_playing_index then picks the entry from current_datalist.
                if (recordListener.activity.now_playing_p_index > -1 && recordListener.activity.now_playing_index > -1) {
                    // 停止播放朗读音频
                    if (recordListener.activity.mediaPlayer.isPlaying()) {
                        // Pausing resets the reading button label and if_playing so the UI matches
                        // the stopped player.
                        recordListener.activity.mediaPlayer.pause();
                        recordListener.activity.bt1.setText("朗读模式");
                        recordListener.activity.if_playing = false;
                    }
                    // 停止播放试听录音
                    if (recordListener.activity.mPlayerrecord != null) {
                        // mPlayerrecord can be null, so it is checked before isPlaying is called.
                        if (recordListener.activity.mPlayerrecord.isPlaying()) {
                            recordListener.activity.mPlayerrecord.pause();
                            recordListener.activity.play_ib.setImageResource(R.mipmap.role_hf0);
                        }
                    }

                    // The entry is read once, before the branch, so the duration, file name and
                    // ConvertTask of a new take all use the same sentence.
                    final Catalog.Section.Entry entry = recordListener.activity.current_datalist.get(recordListener.activity.now_playing_index);

                    // 录音部分
                    if (recordListener.activity.m_wavRecorder != null && recordListener.activity.m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                        // Manual stop on a second tap: these are the same steps as the countdown's
                        // timeout branch, and the timer is cancelled before stopRecord.
                        recordListener.activity.textView.setText("Stop");
                        recordListener.activity.textView.setVisibility(View.GONE);
                        recordListener.activity.mRecordingTime.setVisibility(View.GONE);
                        recordListener.activity.mAudioTimeLabelUpdater.cancel();
                        recordListener.activity.m_wavRecorder.stopRecord();
                    } else {
                        // Starting a new take: resetRecording clears the previous one, then the
                        // score row and the six iv_s images are hidden until a new result is
                        // shown.
                        recordListener.activity.resetRecording();
                        recordListener.activity.play_ib.setVisibility(View.VISIBLE);
                        recordListener.activity.textView.setVisibility(View.VISIBLE);
                        recordListener.activity.textView.setText("Recording");
                        recordListener.activity.mRecordingTime.setVisibility(View.VISIBLE);
                        recordListener.activity.score_ll.setVisibility(View.GONE);
                        recordListener.activity.iv_s1.setVisibility(View.GONE);
                        recordListener.activity.iv_s2.setVisibility(View.GONE);
                        recordListener.activity.iv_s3.setVisibility(View.GONE);
                        recordListener.activity.iv_s4.setVisibility(View.GONE);
                        recordListener.activity.iv_s5.setVisibility(View.GONE);
                        recordListener.activity.iv_s6.setVisibility(View.GONE);
                        // Allowed time grows with sentence length by integer division, e.g. a
                        // 23-character description gives 23 / 5 + 1 = 5; an empty description
                        // still gives 1.
                        recordListener.activity.mRecordTimeInterval = entry.getDescription().length() / 5 + 1;
                        recordListener.activity.m_wavRecorder = AudioRecorder.getInstance();
                        // The name comes from the entry's summary, so recording the same sentence
                        // again reuses the same path, and ConvertTask derives both its PCM and WAV
                        // paths from it.
                        String copyFileName = "textrecord_" + entry.getSummary();
                        File file = new File(BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/kewen_stt/");
                        if (!file.exists()) {
                            // Creates the kewen_stt folder under the app's private files directory
                            // on first use.
                            file.mkdirs();
                        }
                        final String filePath = file.getAbsolutePath() + "/" + copyFileName;
                        // The ConvertTask is handed to init as the
                        // AudioRecorder.OnCompleteListener that converts and plays the finished
                        // take.
                        recordListener.activity.m_wavRecorder.init(recordListener.activity, filePath,
                                new ConvertTask(this, filePath, entry));
                        recordListener.activity.m_wavRecorder.startRecord(null);
                        recordListener.activity.record_ib.setImageResource(R.mipmap.icon_play);
                        // The timer is stored on the activity so the manual stop branch above can
                        // cancel it.
                        recordListener.activity.mAudioTimeLabelUpdater = new CountdownTimer(1000, new CountdownTimer.TimerCallback() {
                            @Override
                            public void onTick() {
                                // current_time holds the value before this tick's decrement; with
                                // an interval of 5 the label shows 00:05 down to 00:00, and the
                                // next tick reads -1 and stops the recording.
                                int current_time = recordListener.activity.mRecordTimeInterval;
                                int minutes = current_time / 60;
                                int seconds = current_time % 60;
                                // Each part is zero-padded to two digits, e.g. 75 gives minutes 1
                                // and seconds 15, shown as 01:15.
                                String minutesText = minutes < 10 ? "0" + minutes : "" + minutes;
                                String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
                                recordListener.activity.mRecordingTime.setText(minutesText + ":" + secondsText);
                                recordListener.activity.mRecordTimeInterval--;
                                if (current_time == -1) {
                                    if (recordListener.activity.m_wavRecorder != null) {
                                        try {
                                            // The status check avoids stopping a recorder that is
                                            // no longer in STATUS_START; an IllegalStateException
                                            // from the recorder is only logged.
                                            if (recordListener.activity.m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                                recordListener.activity.textView.setText("Stop");
                                                recordListener.activity.textView.setVisibility(View.GONE);
                                                recordListener.activity.mRecordingTime.setVisibility(View.GONE);
                                                recordListener.activity.mAudioTimeLabelUpdater.cancel();
                                                recordListener.activity.m_wavRecorder.stopRecord();
                                            }
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // No sentence selected: a toast asks the user to pick a sentence for
                    // pronunciation assessment.
                    ToastUtil.showToast("请选择要发音评测的句子！");
                }
            } else {
                // Permission denied: a short toast says recording is impossible without it.
                Toast.makeText(recordListener.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
