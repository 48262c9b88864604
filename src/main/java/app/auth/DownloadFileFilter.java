/*
 * Accepts only the files that AuthCodeExtractor.isZipFile reports as zip files.
 */
package app.auth;

import java.io.File;
import java.io.FileFilter;

public final class DownloadFileFilter implements FileFilter {
   @Override
   public final boolean accept(File file) {
      return AuthCodeExtractor.isZipFile(file);
   }
}
