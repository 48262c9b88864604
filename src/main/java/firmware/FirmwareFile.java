package firmware;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A file to install on the band. An rpk is a zip whose manifest.json names the app's package,
 * which becomes the id; a file named *.bin or *.face is a watchface, its name the id.
 */
public final class FirmwareFile {
    public boolean valid;
    public boolean isRpk;
    public boolean isWatchface;
    public String id;
    public byte[] bytes;

    /**
     * When reading fails, the constructor returns early, so valid stays false and bytes stays
     * null.
     */
    public FirmwareFile(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            return;
        }
        // The rpk check runs first, so a zip whose manifest has a package counts as an rpk even
        // when named *.bin.
        id = readRpkPackage(bytes);
        isRpk = id != null;
        String name = uri.getLastPathSegment();
        if (!isRpk && name != null && (name.endsWith(".bin") || name.endsWith(".face"))) {
            isWatchface = true;
            // Only the last extension is dropped, e.g. "face.v2.bin" gives "face.v2".
            id = name.substring(0, name.lastIndexOf('.'));
        }
        // An empty file stays invalid even when its name marks a watchface.
        valid = bytes.length > 0;
    }

    /**
     * The "package" of the zip's manifest.json, or null when the bytes are no rpk.
     */
    public static String readRpkPackage(byte[] data) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("manifest.json")) {
                    // Only the first manifest.json is read; one that is not a JSON object or lacks
                    // "package" gives null.
                    JsonObject manifest = JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8)).getAsJsonObject();
                    return manifest.has("package") ? manifest.get("package").getAsString() : null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
