/*
 * Records microphone audio as raw PCM through Android's AudioRecord into .pcm segment files named
 * after filePath, then concatenates them into one file. Calls must come in order: init or setup
 * creates the AudioRecord and sets status to READY; startRecord starts a thread that copies audio
 * into a segment file while status is START; stopRecord sets STOP, waits for that thread and calls
 * release. release gives the collected segment paths to a second thread, which merges them into
 * filePath + "_out.pcm", deletes the segments and calls the OnCompleteListener. The caller's
 * thread and these worker threads share status, segments, filePath and audioRecord.
 */
package app.base.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

/**
 * 功    能: 录音类
 */
public class AudioRecorder {

    public AudioRecord audioRecord;

    /**
     * Byte count of each read in recordToFile. It stays 0 until setup succeeds, then becomes a
     * power of two from 256 to 16384, or the raw minimum size when that is above 16384.
     */
    public int bufferSize = 0;

    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP;
    }

    /**
     * Controls the record loop: recordToFile keeps reading only while this is STATUS_START, and
     * stopRecord ends the loop by changing it.
     */
    public Status status = Status.STATUS_NO_READY;
    public String filePath;//文件名
    public long startTime;
    public OnCompleteListener listener;
    private Thread recordThread;

    /**
     * Paths of the .pcm files written so far. The first is filePath + ".pcm" and later ones add
     * the current count, so the second is filePath + "1.pcm". release copies and clears this list
     * before merging.
     */
    public final List<String> segments = new ArrayList<>();

    public AudioRecorder() {
    }

    //静态内部类
    public static class Holder {
        /**
         * Created when Holder is first used. getInstance always returns this object, but the
         * public constructor still allows other instances to be made.
         */
        public static final AudioRecorder INSTANCE = new AudioRecorder();

        public static AudioRecorder getInstance() {
            return INSTANCE;
        }
    }

    public static AudioRecorder getInstance() {
        return Holder.getInstance();
    }

    /**
     * 删除文件
     */
    public static void deleteFiles(List<String> filePaths) {
        // Missing files are skipped and the result of delete() is ignored, so nothing reports a
        // path that could not be removed.
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 合并多个 pcm 文件，成功后删除源文件
     */
    public static boolean mergePCMFiles(List<String> filePaths, String toPath) {
        File[] files = new File[filePaths.size()];
        int size = filePaths.size();
        for (int i = 0; i < size; i++) {
            files[i] = new File(filePaths.get(i));
        }
        File file = new File(toPath);
        // An existing target is deleted first; if it cannot be deleted, the merge stops here and
        // the sources are kept.
        if (file.exists() && !file.delete()) {
            return false;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(toPath))) {
            // Copies each source in list order, 4096 bytes at a time, so the output is a plain
            // byte concatenation. An empty list gives an empty output file and true.
            byte[] buffer = new byte[4096];
            for (int i = 0; i < size; i++) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(files[i]))) {
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
            }
        } catch (IOException e) {
            String message = e.getMessage();
            Log.e("PcmToWav", message == null ? "NULL MESSAGE" : message);
            // On any read or write error the sources are kept and the partly written target stays
            // on disk.
            return false;
        }
        // Sources are deleted only after every copy has succeeded.
        deleteFiles(filePaths);
        Log.i("PcmToWav",
                "mergePCMFiles success!"
                + new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault()).format(new Date()));
        return true;
    }

    /**
     * A fixed format of default audio source, 16000 Hz, mono and 16-bit PCM, which gives 16000 × 2
     * = 32000 bytes of audio per second.
     */
    public void init(Context context, String filePath, OnCompleteListener listener) {
        int audioSource = MediaRecorder.AudioSource.DEFAULT;
        int sampleRateInHz = 16000;
        //单声道
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        //量化位数
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        setup(context, filePath, audioSource, sampleRateInHz, channelConfig, audioFormat, listener);
    }

    public void setup(Context context, String filePath, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, OnCompleteListener listener) {
        this.listener = listener;
        this.filePath = filePath;
        try {
            // getMinBufferSize returns a negative error code for an unsupported format, and such a
            // value matches none of the ranges below. For example, a minimum of 1280 becomes 2048,
            // while 20000 is left as 20000.
            int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            //缓冲区大小向上取到 2 的幂（最大 16384）
            if (bufferSizeInBytes > 0 && bufferSizeInBytes <= 256) {
                bufferSizeInBytes = 256;
            } else if (bufferSizeInBytes > 256 && bufferSizeInBytes <= 512) {
                bufferSizeInBytes = 512;
            } else if (bufferSizeInBytes > 512 && bufferSizeInBytes <= 1024) {
                bufferSizeInBytes = 1024;
            } else if (bufferSizeInBytes > 1024 && bufferSizeInBytes <= 2048) {
                bufferSizeInBytes = 2048;
            } else if (bufferSizeInBytes > 2048 && bufferSizeInBytes <= 4096) {
                bufferSizeInBytes = 4096;
            } else if (bufferSizeInBytes > 4096 && bufferSizeInBytes <= 8192) {
                bufferSizeInBytes = 8192;
            } else if (bufferSizeInBytes > 8192 && bufferSizeInBytes <= 16384) {
                bufferSizeInBytes = 16384;
            }
            if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE) {
                // Without the RECORD_AUDIO permission, setup returns here and leaves status
                // unchanged, so a caller with no earlier successful setup stays in STATUS_NO_READY
                // and startRecord throws.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
                // The old AudioRecord is released and replaced only when the new one has
                // initialized. Otherwise the new one is released, and the old one and its status
                // stay as they were.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    if (this.audioRecord != null) {
                        this.audioRecord.release();
                    }
                    this.bufferSize = bufferSizeInBytes;
                    this.audioRecord = audioRecord;
                    status = Status.STATUS_READY;
                } else {
                    audioRecord.release();
                }
            }
        } catch (Exception e) {
            // Any exception, such as the AudioRecord constructor rejecting its arguments, is
            // logged and swallowed, so callers find out about a failure only through status.
            Log.d("audioSetup", "16000Exception, keep trying.", e);
            e.printStackTrace();
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 开始录音
     */
    public void startRecord(final OnProgressListener listener) {
        // Only STATUS_NO_READY, an empty filePath or a recording already running are rejected;
        // STATUS_READY, STATUS_PAUSE and STATUS_STOP all allow a start.
        if (status == Status.STATUS_NO_READY || TextUtils.isEmpty(filePath)) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        Log.d("uyuAudioRecorder", "===startRecord===" + audioRecord.getState());

        startTime = System.currentTimeMillis();
        try {
            // A failure to start is only logged here; the recording-state check below turns it
            // into an exception.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new IllegalStateException("录音启动失败");
        }
        // status has to be START before the thread runs, or the loop in recordToFile would end at
        // once.
        status = Status.STATUS_START;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordToFile(listener);
            }

        });
        recordThread.start();
    }

    /**
     * 录音文件
     */
    public final void recordToFile(OnProgressListener listener) {
        // One buffer is reused for every read, sized to the bufferSize chosen in setup.
        byte[] audiodata = new byte[bufferSize];

        FileOutputStream fos = null;
        String mTempPath = filePath;
        try {
            if (!segments.isEmpty()) {
                mTempPath += segments.size();
            }
            mTempPath += ".pcm";
            // The path is added before the file is opened and removed again if opening fails.
            segments.add(mTempPath);
            File file = new File(mTempPath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (IllegalStateException e) {
            if (e.getMessage() != null) {
                Log.e("uyuAudioRecorder", e.getMessage());
            } else {
                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            if (e.getMessage() != null) {
                Log.e("uyuAudioRecorder", e.getMessage());
            } else {
                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }
            segments.remove(mTempPath);
            return;
        }
        while (status == Status.STATUS_START) {
            // Copies the field into a local variable, so that if release sets audioRecord to null
            // the loop ends instead of calling read on null.
            AudioRecord record = audioRecord;
            if (record == null) {
                break;
            }
            // Returns the number of bytes read or a negative error code; a non-positive result is
            // skipped and nothing is written.
            int readsize = record.read(audiodata, 0, bufferSize);

            if (readsize > 0 && fos != null) {
                try {
                    fos.write(audiodata, 0, readsize);
                    if (listener != null) {
                        // Reports the milliseconds since startRecord after each successful write.
                        // The callback runs on the recording thread, not on the caller's thread.
                        listener.onProgress(System.currentTimeMillis() - startTime);
                    }
                } catch (IOException e) {
                    // A failed write is logged and the loop goes on with the next read.
                    if (e.getMessage() != null) {
                        Log.e("uyuAudioRecorder", e.getMessage());
                    } else {
                        Log.e("uyuAudioRecorder", "NULL MESSAGE");
                    }
                }
            }
        }
        if (fos != null) {
            try {
                fos.close();// 关闭写入流
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    Log.e("uyuAudioRecorder", e.getMessage());
                } else {
                    Log.e("uyuAudioRecorder", "NULL MESSAGE");
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        Log.d("uyuAudioRecorder", "===release===");
        try {
            // The list is copied and then cleared before merging starts, so the merge thread works
            // on its own list and the next recording starts again at filePath + ".pcm".
            if (segments.size() > 0) {
                final List<String> dst = new ArrayList<>(segments);
                segments.clear();
                mergeSegments(dst);
            }
        } catch (IllegalStateException e) {
            throw new IllegalStateException(e.getMessage());
        }

        // The AudioRecord is released without waiting for the merge, which runs on its own thread.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // After this, init or setup has to run again before startRecord, which rejects
        // STATUS_NO_READY.
        status = Status.STATUS_NO_READY;
    }

    public final void mergeSegments(final List<String> segmentPaths) {
        // filePath is captured now, and the output is path + "_out.pcm"; for example "/x/rec"
        // gives "/x/rec_out.pcm".
        final String path = filePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mergePCMFiles(segmentPaths, path + "_out.pcm")) {
                    Log.e("uyuAudioRecorder", "mergePCMFiles fail");
                    // When the merge fails, this exception ends the merge thread and onComplete is
                    // not called.
                    throw new IllegalStateException("mergePCMFiles fail");
                }
                // Compares references, so filePath is cleared only if no later init or setup has
                // stored a new path while the merge ran.
                if (filePath == path) {
                    filePath = null;
                }
                // The listener field is read when the merge ends, so it is the one the latest
                // setup stored, and it runs on the merge thread.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }).start();
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        Log.d("uyuAudioRecorder", "===stopRecord===");
        // Stopping is allowed from STATUS_START, STATUS_PAUSE or STATUS_STOP.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            throw new IllegalStateException("录音尚未开始");
        }
        // Setting STOP first makes recordToFile leave its loop after its current read.
        status = Status.STATUS_STOP;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Thread thread = recordThread;
        // The join is skipped when this runs on the recording thread, which would otherwise wait
        // on itself forever. Otherwise the join makes sure the segment file is closed before
        // release merges it.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; release still runs afterwards.
                Thread.currentThread().interrupt();
            }
        }
        release();
    }

    public interface OnProgressListener {
        void onProgress(long time);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

}
