/*
 * Lets File.listFiles keep only rpk package names, delegating to AuthKeyHelper.isRpkFile.
 */
package app.rpk;

import java.io.File;
import java.io.FilenameFilter;

public final class RpkFileFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String name) {
        return AuthKeyHelper.isRpkFile(file, name);
    }
}
