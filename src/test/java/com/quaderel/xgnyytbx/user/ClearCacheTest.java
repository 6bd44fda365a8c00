/*
 * Checks that ClearActivity deletes cached files only after its confirmation dialog is accepted.
 * One-byte files are written under the audio cache path and the files directory. The clear row is
 * then tapped twice: once cancelled, when both files must remain, and once confirmed, when the
 * test waits until both are gone and the wait dialog has closed.
 */
package com.quaderel.xgnyytbx.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.st.ClearActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest extends AppTestSupport {

    /**
     * Creates the parent directories first so a path under a cache folder that does not exist yet
     * can be written; one byte is enough for the file to exist.
     */
    private static File cached(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    private static AlertDialog confirm() {
        // The dialog is shown through the main looper, so idling it first makes getLatestDialog
        // return this confirmation and not an older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedClearingDeletesTheCachedFiles() throws IOException {
        ClearActivity clear = Robolectric.buildActivity(ClearActivity.class).setup().get();
        File audio = cached(BaseMyApplication.audioCachePath + "127_a.mp3");
        File qr = cached(clear.getFilesDir() + "/img_appqcode.jpg");

        clear.findViewById(R.id.ll1).performClick();
        confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(audio.exists() && qr.exists());

        clear.findViewById(R.id.ll1).performClick();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the latest dialog is the wait indicator, and the wait ends only when
        // both files are gone and that dialog has closed.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> !audio.exists() && !qr.exists() && !wait.isShowing()));
        // Clearing empties the audio cache but keeps its directory, and the screen stays open.
        assertTrue(new File(BaseMyApplication.audioCachePath).isDirectory());
        assertFalse(clear.isFinishing());
    }
}
