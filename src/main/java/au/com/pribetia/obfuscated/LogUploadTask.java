/*
 * Uploads up to ten log files from a directory to a server in one multipart request, showing a
 * progress dialog and ending with a toast. onPreExecute shows an indeterminate dialog.
 * doInBackground sorts and uploads the files, publishing (max, current) pairs as it goes.
 * onProgressUpdate makes the dialog determinate with those pairs, and onPostExecute dismisses the
 * dialog and shows the returned message string.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import au.com.pribetia.wirelesstiming.starter.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class LogUploadTask extends AsyncTask<Void, Integer, String>
{
    public static final String TAG = LogTags.forClass(LogUploadTask.class, LogMessageBuilder.newBuilder("WT."));
    public final Activity activity;
    public final File logDirectory;
    public final ProgressDialog progressDialog;
    public final String serverUrl;
    public final String filePrefix;

    public LogUploadTask(Activity activity, String serverUrl, String filePrefix, File logDirectory)
    {
        this.activity = activity;
        this.serverUrl = serverUrl;
        this.filePrefix = filePrefix;
        this.logDirectory = logDirectory;

        progressDialog = new ProgressDialog(activity);
    }

    @Override
    public String doInBackground(Void[] params)
    {
        String responseMessage;

        File[] logFiles = logDirectory.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and an empty array
        // when it holds no files; both have nothing to send.
        if (logFiles == null || logFiles.length == 0)
        {
            AppLog.log(TAG, "No log files to send");
            responseMessage = activity.getString(R.string.message_no_logs_to_send);
        }
        else
        {
            // Sorting happens before truncation, so LogFileComparator decides which ten files are
            // sent.
            Arrays.sort(logFiles, new LogFileComparator(this));

            AppLog.log(TAG, LogMessageBuilder.newBuilder("Found these log files : ").append(Arrays.asList(logFiles)).toString());
            // With 25 files only the first 10 in sorted order are sent; with 3, all 3 are.
            List<File> filesToSend = Arrays.asList(logFiles).subList(0, Math.min(10, logFiles.length));

            try
            {
                // 1 more step for the server response
                int stepCount = filesToSend.size() + 1;

                AppLog.log(TAG, "Sending log files : " + filesToSend);

                // With 3 files stepCount is 4. Progress goes to (4,0) once the uploader is
                // created, (4,1) to (4,3) after each file and (4,4) after finish, so the bar ends
                // full.
                int progress = 0;
                // Logging stays off until the upload ends or fails; the finally block turns it
                // back on for every exit path, unchecked exceptions included.
                AppLog.enabled = false;

                MultipartUploader multipartUploader = new MultipartUploader(serverUrl, "UTF-8");
                publishProgress(stepCount, progress++);

                for (File logFile : filesToSend)
                {
                    // Each part is named prefix, hyphen, file name, so prefix abc and file x.log
                    // give abc-x.log.
                    String logFilename = filePrefix + "-" + logFile.getName();
                    multipartUploader.addFilePart(logFilename, logFile);
                    publishProgress(stepCount, progress++);
                }

                MultipartResponse response = multipartUploader.finish();
                publishProgress(stepCount, progress++);
                AppLog.enabled = true;

                AppLog.log(TAG, "Log upload server responded with:" + response);

                // Only status 200 counts as success; any other status, such as 500, is reported
                // with its code and the response messages.
                if (response.status == 200)
                {
                    responseMessage = activity.getString(R.string.message_logs_sent);
                }
                else
                {
                    responseMessage = activity.getString(R.string.error_logs_not_sent_http_error, response.status, response.messages.toString());
                }
            }
            catch (IOException e)
            {
                // Logging is switched back on before logError, so the failure itself is logged
                // with AppLog.enabled true.
                AppLog.enabled = true;
                AppLog.logError(TAG, "Could not send log files", e);
                responseMessage = activity.getString(R.string.error_logs_not_sent, e.getMessage());
            }
            finally
            {
                AppLog.enabled = true;
            }
        }
        return responseMessage;
    }

    @Override
    public void onPostExecute(String responseMessage)
    {
        // close the progress bar
        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }

        // display a pop-up message.
        if (responseMessage != null)
        {
            Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreExecute()
    {
        this.progressDialog.setTitle(R.string.sendLogsDialog_Title);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Integer[] values)
    {
        // Index 0 is the step count and index 1 the step reached, matching the order of the
        // publishProgress arguments.
        int maxProgress = values[0];
        int currentProgress = values[1];
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setMax(maxProgress);
        this.progressDialog.setProgress(currentProgress);
    }
}
