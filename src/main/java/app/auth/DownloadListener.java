/*
 * Callbacks for a download's start, percent progress, finished file or error.
 */
package app.auth;

import java.io.File;

public interface DownloadListener {
   void onDownloadStart();

   void onProgress(int progress);

   void onDownloaded(File file);

   void onDownloadError(Throwable error);
}
