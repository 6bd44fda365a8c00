/*
 * Runs when an AudioRecorder take completes. It converts the PCM at filePath + "_out.pcm" into a
 * WAV at filePath + ".wav". It then posts a PlayResultRunnable for that WAV to the activity.
 */
package com.quaderel.xgnyytbx.kw;

import app.base.common.util.AppUtils;
import app.base.common.util.AudioRecorder;
import app.lib.common.catalog.Catalog;

public class ConvertTask implements AudioRecorder.OnCompleteListener {
    public final PermissionResultHandler resultHandler;
    public final String filePath;
    public final Catalog.Section.Entry entry;

    public ConvertTask(PermissionResultHandler resultHandler, String filePath, Catalog.Section.Entry entry) {
        this.resultHandler = resultHandler;
        this.filePath = filePath;
        this.entry = entry;
    }

    @Override
    public void onComplete() {
        // 将pcm格式转换为wav格式
        String pcmPath = filePath + "_out.pcm";
        String copyFilePath = filePath + ".wav";
        AppUtils.pcmToWav(pcmPath, copyFilePath,true);
        // Posting through runOnUiThread keeps the view changes in PlayResultRunnable on the UI
        // thread, whichever thread calls onComplete.
        resultHandler.recordListener.activity.runOnUiThread(new PlayResultRunnable(this,copyFilePath));
    }
}
