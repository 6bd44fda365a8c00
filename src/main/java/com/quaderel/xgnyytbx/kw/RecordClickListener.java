/*
 * Each click asks the activity for RECORD_AUDIO with request code 1, passing a new
 * PermissionResultHandler that starts or stops recording.
 */
package com.quaderel.xgnyytbx.kw;

import android.view.View;

public class RecordClickListener implements View.OnClickListener {
    public final KewenList4Activity activity;

    public RecordClickListener(KewenList4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestPermission(1, new PermissionResultHandler(this), android.Manifest.permission.RECORD_AUDIO);
    }
}
