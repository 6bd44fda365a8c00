/*
 * Runs an HTTP download off the main thread: doInBackground passes the URL through
 * BaseMyApplication.rebase, streams the body into the given file and publishes percent progress,
 * then onProgressUpdate and onPostExecute hand progress and the path, or null, to the listener on
 * the main thread.
 */
package app.base.common.util;

import android.os.AsyncTask;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file: execute with (url, path). Progress goes out in percent; the result is the
 * saved path, or null when the download failed.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    public interface DownloadListener {
        void onResult(String path);

        void onProgress(Integer... values);
    }

    private final DownloadListener listener;

    public DownloadTask(DownloadListener listener) {
        // The listener must be non-null, since both callbacks call it without a check.
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(params[1]);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BaseMyApplication.rebase(params[0])).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns null before the file is opened, so nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // This is -1 when the server sends no length; total is then not positive and no
            // progress is published.
            long total = conn.getContentLength();
            long done = 0;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow an int; 4096 of 8192 bytes
                        // gives 50.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                conn.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the partly written file is removed and null reaches onResult.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values);
    }

    @Override
    protected void onPostExecute(String path) {
        listener.onResult(path);
    }
}
