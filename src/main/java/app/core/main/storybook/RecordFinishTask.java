/*
 * Runs on the UI thread after a take is converted: if the WAV file exists it is played back and,
 * when a row is selected, sent for scoring with the cell's label as reference text; the recorder
 * is released either way.
 */
package app.core.main.storybook;

import java.io.File;

public class RecordFinishTask implements Runnable {

        public final RecordCallback callback;
        public final String path;

        public RecordFinishTask(RecordCallback callback, String path) {
            this.callback = callback;
            this.path = path;
        }

        @Override
        public void run() {
            File file = new File(path);
            if (file.exists()) {
                callback.fragment.playRecord();
                if(callback.fragment.now_playing_index != -1)
                    callback.fragment.stt(file, callback.cell.getLabel());
            }
            callback.fragment.resetRecording();
        }
    }
