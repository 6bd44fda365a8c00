/*
 * Runs on the UI thread after a take has been converted. If the WAV exists, the activity plays it.
 * Selected entries then send the file and their description to stt, while others show a "not
 * scored" notice.
 */
package com.quaderel.xgnyytbx.kw;

import android.view.View;

import java.io.File;

public class PlayResultRunnable implements Runnable {
    public final ConvertTask convertTask;
    public final String wavPath;

    public PlayResultRunnable(ConvertTask convertTask, String wavPath) {
        this.convertTask = convertTask;
        this.wavPath=wavPath;
    }

    @Override
    public void run() {
        File outFile = new File(wavPath);
        if (outFile.exists()) {
            convertTask.resultHandler.recordListener.activity.play(wavPath);
            if (convertTask.entry.isSelected()) {
                convertTask.resultHandler.recordListener.activity.stt(outFile, convertTask.entry.getDescription());
            } else {
                convertTask.resultHandler.recordListener.activity.textView.setVisibility(View.VISIBLE);
                convertTask.resultHandler.recordListener.activity.textView.setText("本句不评分。");
            }
        }
        // resetRecording runs even when the WAV file is missing, so the recording state is cleared
        // either way.
        convertTask.resultHandler.recordListener.activity.resetRecording();
    }
}
