package app.auth;

import android.content.Context;
import android.os.Environment;

import com.quadalor.remotecontrol.BandAppLegacyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Finds band auth keys in the Mi Fitness logs on shared storage (plain .log/.txt files and zip
 * archives of them): each "authKey" followed by 32 hex digits. Needs all-files access.
 */
public final class AuthCodeExtractor {
   public static final Pattern AUTH_KEY = Pattern.compile("(?i)auth_?key\\W{0,4}([0-9a-f]{32})(?![0-9a-f])");
   public static final String[] LOG_DIRS = {"Android/data/com.mi.health/files/log", Environment.DIRECTORY_DOWNLOADS};
   public final Context context;

   public AuthCodeExtractor(Context context) {
      this.context = context;
   }

   /**
    * Keys in the order first found, each once.
    */
   public static List<String> fetchAuthCodes(BandAppLegacyActivity activity) throws IOException {
      Set<String> keys = new LinkedHashSet<>();
      File root = Environment.getExternalStorageDirectory();
      for (String dir : LOG_DIRS) {
         scan(new File(root, dir), keys);
      }
      return new ArrayList<>(keys);
   }

   static void scan(File file, Set<String> keys) throws IOException {
      File[] children = file.listFiles();
      if (children != null) {
         for (File child : children) {
            scan(child, keys);
         }
      } else if (isZipFile(file)) {
         try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
               if (isLogName(entry.getName())) {
                  findKeys(zip, keys);
               }
            }
         }
      } else if (isLogName(file.getName())) {
         try (InputStream in = new FileInputStream(file)) {
            findKeys(in, keys);
         }
      }
   }

   static boolean isLogName(String name) {
      return name.endsWith(".log") || name.endsWith(".txt");
   }

   static void findKeys(InputStream in, Set<String> keys) throws IOException {
      Matcher matcher = AUTH_KEY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      while (matcher.find()) {
         keys.add(matcher.group(1).toLowerCase());
      }
   }

   public static boolean isZipFile(File file) {
      return file.isFile() && file.getName().toLowerCase().endsWith(".zip");
   }
}
