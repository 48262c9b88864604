/*
 * Keeps a fixed list of known app package names and a helper that reads a buffered stream fully
 * into memory under a size cap.
 */
package app.rpk;

import text.MessageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class KnownAppPackages {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> packages = Arrays.asList(
        "com.quadalor.BandManager",
        "com.quadalor.BandManager.nightly",
        "com.quadalor.BandManager.nightly_nopebble",
        "com.espruino.gadgetbridge.banglejs",
        "com.espruino.gadgetbridge.banglejs.nightly"
    );

    // Refuses to buffer more than 128 MiB.
    public static byte[] readAll(BufferedInputStream in) {
        try {
            // Presizes the output to at least 8192 bytes, or to the available count when the
            // stream reports more.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, in.available()));
            byte[] buffer = new byte[8192];
            long count = 0;
            while (true) {
                int len = in.read(buffer);
                // End of stream reads -1, and everything collected so far is returned.
                if (len <= 0) {
                    return out.toByteArray();
                }
                count += (long) len;
                // The cap applies to the running total, so the read that crosses it throws before
                // its bytes are written.
                if (count <= 134217728) {
                    out.write(buffer, 0, len);
                } else {
                    throw new IOException(MessageUtils.concat(count, "Too much data to read into memory. Got already "));
                }
            }
        } catch (Throwable thrown) {
            // The size IOException and any other failure leave here with their original type, with
            // no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw sneakyThrow(...), which tells the
        // compiler the method ends there.
        throw (T) thrown;
    }
}
