/*
 * Downloads a file from a URL into a file named downloaded.apk inside a target directory on a
 * background thread, with a horizontal progress dialog shown meanwhile. onPreExecute shows the
 * dialog as indeterminate. doInBackground streams the response to disk in 16 KB chunks and
 * publishes (totalSize, loadedSize) pairs, which onProgressUpdate uses to make the bar determinate
 * once a length is known. On success it posts an UpdateDownloadedEvent on the default EventBus and
 * returns null. An IOException instead returns a localized message, which onPostExecute shows as a
 * toast after dismissing the dialog.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadTask extends AsyncTask<Void, Integer, String>
{
    public static final String TAG = "WT." + ApkDownloadTask.class.getSimpleName();

    public final Activity activity;
    public final String url;
    public final ProgressDialog progressDialog;
    public final File targetDir;

    public ApkDownloadTask(final Activity activity, final String url, final File targetDir)
    {
        this.activity = activity;
        this.url = url;
        this.targetDir = targetDir;

        this.progressDialog = new ProgressDialog(activity);
    }

    /**
     * Closes a possibly null stream and logs an IOException instead of throwing it, so it can run
     * in the finally block without replacing the method's result; doInBackground calls it twice
     * per stream, and a second close of a closed stream has no effect under the Closeable
     * contract.
     */
    public final void closeQuietly(final Closeable closeable)
    {
        if (null != closeable)
        {
            try
            {
                closeable.close();
            }
            catch (final IOException e)
            {
                AppLog.warn(TAG, "Tried to close stream, but - " + e.getMessage());
            }

        }
    }

    @Override
    public String doInBackground(final Void... params)
    {
        // mkdir() is evaluated while this message is built, so this log line is what creates the
        // directory, one level only; wasCreated is false when it already exists.
        AppLog.debug(TAG, "Downloading APK to " + targetDir.getAbsolutePath()
                     + " doesExist=" + targetDir.exists()
                     + " wasCreated=" + targetDir.mkdir()
                     + " canRead==" + targetDir.canRead()
                     + " canWrite=" + targetDir.canWrite());
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection urlConnection = null;

        try
        {
            // Connect to URL
            final URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Enable URL input
            urlConnection.setDoInput(true);
            // Once we've done all that, connect to the URL
            urlConnection.connect();
            // The status is only logged; for a 4xx or 5xx response getInputStream below throws an
            // IOException, which ends in the catch block.
            AppLog.debug(TAG, "After connect - responseCode=" + urlConnection.getResponseCode() + " msg=" + urlConnection.getResponseMessage());

            // Retrieve inputStream
            is = new BufferedInputStream(urlConnection.getInputStream());

            // Determine totalSize
            final int totalSize = urlConnection.getContentLength();
            // getContentLength gives -1 when the length is unknown or above int range, which keeps
            // the bar indeterminate.
            AppLog.debug(TAG, "InputStream availableBytes=" + is.available() + " contentLength=" + totalSize);

            // Open output stream to file in the target directory
            final File file = new File(targetDir, "downloaded.apk");
            AppLog.debug(TAG, "Downloading file to " + file.getCanonicalPath()
                         + " canRead=" + file.canRead()
                         + " canWrite=" + file.canWrite()
                         + " exists=" + file.exists());
            // Opening the stream truncates any existing file of the same name.
            os = new FileOutputStream(file);

            // We keep track of the progress and publish it to the progressDialog
            int loadedSize = 0;
            final byte data[] = new byte[16384]; //size of a buffer
            int bytesRead = 0;

            // read returns at most 16384 bytes or -1 at end of stream; e.g. a 40000-byte body
            // takes at least three reads (16384, 16384, 7232).
            while ((bytesRead = is.read(data, 0, data.length)) != -1)
            {
                os.write(data, 0, bytesRead);
                // Each publishProgress call queues an onProgressUpdate on the UI thread with the
                // running total.
                loadedSize += bytesRead;
                // publishing progress....
                publishProgress(totalSize, loadedSize);

            }
            AppLog.debug(TAG, "Update downloaded");
            // Streams are closed before the event is posted so the file is complete when
            // subscribers see it.
            closeQuietly(is);
            closeQuietly(os);

            // Announce the downloaded file
            EventBus.getDefault().post(new UpdateDownloadedEvent(file));
        }
        catch (final IOException e)
        {
            AppLog.error(TAG, "Could not download updated client", e);
            // A non-null return is the failure signal for onPostExecute, and no event is posted on
            // this path.
            return activity.getString(R.string.error_cannot_download_update, e.getMessage());
        }
        finally
        {
            closeQuietly(is);
            closeQuietly(os);
            if (null != urlConnection)
            {
                urlConnection.disconnect();
            }
        }

        // null tells onPostExecute that the download succeeded.
        return null;
    }

    @Override
    public void onPostExecute(final String errorMessage)
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        if (null != errorMessage)
        {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreExecute()
    {
        progressDialog.setTitle(R.string.downloadDialog_Title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate until the first progress update brings a known content length.
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(final Integer... values)
    {
        // Order matches publishProgress(totalSize, loadedSize).
        final int totalSize = values[0];
        final int loadedSize = values[1];
        // With no content length (-1) the bar stays indeterminate.
        if (totalSize >= 0)
        {
            // e.g. totalSize 40000 and loadedSize 16384 fill about 41% of the bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(totalSize);
            progressDialog.setProgress(loadedSize);
        }
    }
}
