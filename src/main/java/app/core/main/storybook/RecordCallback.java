/*
 * Handles the recorder's completion for one list cell. It converts the raw capture at path +
 * "_out.pcm" into path + ".wav" and stores that WAV path on both the fragment and the cell. It
 * then posts a RecordFinishTask to the UI thread.
 */
package app.core.main.storybook;

import android.app.Activity;

import app.base.common.util.AppUtils;
import app.base.common.util.AudioRecorder;

public class RecordCallback implements AudioRecorder.OnCompleteListener {

        public final StorybookFragment fragment;
        public final String path;
        public final WordGroup.LetterCell cell;

        public RecordCallback(StorybookFragment fragment, String path, WordGroup.LetterCell cell) {
            this.fragment = fragment;
            this.path = path;
            this.cell = cell;
        }

        @Override
        public void onComplete() {
            Activity activity = fragment.getActivity();
            // A detached fragment has no activity, so nothing is converted or posted.
            if(activity == null) return;

            String pcmout = path + "_out.pcm";
            String wavPath = path + ".wav";
            fragment.audio_path = wavPath;
            cell.setValue(fragment.audio_path);
            AppUtils.pcmToWav(pcmout, wavPath, true);

            activity.runOnUiThread(new RecordFinishTask(this, wavPath));
        }
    }
