/*
 * Handles a Retrofit download reply and writes the body into the app's external downloads folder,
 * reporting to a DownloadListener. onResponse reports HTTP errors and a missing body at once.
 * Otherwise it passes the body, context, file name and listener to a task on ApiClient's shared
 * pool. downloadToFile does blocking I/O and calls the listener on whatever thread runs it.
 */
package app.auth;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.quadalor.xiaomi.LoginResultRunnable;

public final class FileDownloadCallback implements Callback {
   public final DownloadListener listener;
   public final Context context;
   public final String fileName;

   public FileDownloadCallback(DownloadListener listener, Context context, String fileName) {
      this.listener = listener;
      this.context = context;
      this.fileName = fileName;
   }

   /**
    * Writes to a temp file first, then renames it onto the target, so a failed download never
    * leaves a partial file under the final name. Any exception deletes the temp file and goes to
    * onDownloadError.
    */
   public static void downloadToFile(Context context, ResponseBody body, String fileName, DownloadListener listener) {
      File tempFile = null;
      try {
         // getExternalFilesDir returns null when shared storage is unavailable, and that case ends
         // in onDownloadError.
         File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
         if (downloadsDir == null || !downloadsDir.exists() && !downloadsDir.mkdirs()) {
            throw new IOException("Failed to create downloads directory");
         }

         tempFile = File.createTempFile("download_", ".tmp", downloadsDir);
         long contentLength = body.contentLength();
         long downloaded = 0L;
         // OkHttp gives -1 for an unknown length, so chunked replies fail here, and the catch
         // removes the temp file.
         if (contentLength <= 0L) {
            throw new IOException("Invalid content length: " + contentLength);
         }

         try (InputStream input = body.byteStream(); FileOutputStream output = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            // Start is reported only after the directory, temp file and length checks pass, so
            // early failures reach onDownloadError with no onDownloadStart.
            listener.onDownloadStart();

            while(true) {
               int read = input.read(buffer);
               if (read == -1) {
                  break;
               }

               output.write(buffer, 0, read);
               downloaded += read;
               // Long math avoids overflow on large files. For 200000 bytes declared and 50000
               // read, 100*50000/200000 gives 25. The cap keeps progress at 100 if more bytes
               // arrive than were declared.
               listener.onProgress(Math.min((int)(100L * downloaded / contentLength), 100));
            }

            output.flush();
            File target = new File(downloadsDir, fileName);
            // An existing file is deleted first because renameTo can fail onto an existing target.
            if (target.exists() && !target.delete()) {
               throw new IOException("Failed to delete existing file");
            }

            if (!tempFile.renameTo(target)) {
               throw new IOException("Failed to rename temp file");
            }

            listener.onDownloaded(target);
         }
      } catch (Exception e) {
         body.close();
         if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
         }

         listener.onDownloadError(e);
      }
   }

   @Override
   public final void onFailure(Call call, Throwable error) {
      this.listener.onDownloadError(error);
   }

   @Override
   public final void onResponse(Call call, Response response) {
      if (!response.isSuccessful()) {
         this.listener.onDownloadError(new IOException("HTTP error: " + response.code()));
      } else {
         ResponseBody body = (ResponseBody)response.body();
         if (body == null) {
            this.listener.onDownloadError(new IOException("Empty response body"));
            return;
         }

         Context appContext = this.context;
         LoginResultRunnable task = new LoginResultRunnable(appContext, body, this.fileName, this.listener, 2);
         ApiClient.executor.execute(task);
      }

   }
}
