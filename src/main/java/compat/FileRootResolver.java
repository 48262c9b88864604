package compat;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Maps URI path tags to root directories; roots must be filled before lookups.
 */
public final class FileRootResolver {

    public final String authority;
    public final HashMap roots;

    public FileRootResolver(String authority) {
        roots = new HashMap();
        this.authority = authority;
    }

    /**
     * Translate the given {@link Uri}, whose path is a root tag followed by a relative path,
     * into a {@link File} under the root configured for that tag. Symlinks are resolved
     * to their canonical paths.
     *
     * @throws IllegalArgumentException if no root is configured for the tag or the path
     *                                  cannot be resolved.
     * @throws SecurityException        if the resolved path lies outside the root.
     */
    public final File getFileForUri(Uri uri) {
        String tag;
        File root, file;

        String encodedPath = uri.getEncodedPath();

        // The path must hold a slash after the tag, as in /tag/rest; otherwise substring throws.
        int splitIndex = encodedPath.indexOf('/', 1);
        tag = Uri.decode(encodedPath.substring(1, splitIndex));
        encodedPath = Uri.decode(encodedPath.substring(splitIndex + 1));

        root = (File) roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }

        // Canonicalising resolves ".." and symlinks before the containment check below.
        file = new File(root, encodedPath);
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }

        // The file must be the root itself or lie below it; a sibling such as files2 next to files
        // does not count.
        if (!file.getPath().equals(root.getPath()) && !file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }

        return file;
    }
}
