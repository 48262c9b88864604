/*
 * Finds rpk package files in the app's external downloads directory, parses each file name into a
 * model and a version, and answers queries over that list. parseRpkFiles lists the files through
 * RpkFileFilter, which calls back into isRpkFile, and getVersionsByModel filters the result with
 * ModelPredicate, which calls matchesModel. Version strings are compared either through
 * VersionComparer or by a local two-part numeric comparison.
 */
package app.rpk;

import comparators.SortComparator;

import functions.FieldExtractor;

import util.VersionComparer;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AuthKeyHelper {
    /**
     * Accepts names with the smartcontrol prefix and the .rpk suffix, matched case-sensitively.
     */
    public static boolean isRpkFile(File file, String filename) {
        return filename.startsWith("smartcontrol") && filename.endsWith(".rpk");
    }

    public static boolean matchesModel(String model, RpkVersion version) {
        return isModelEqual(model, version);
    }

    /**
     * Starts from the first element and replaces it only when VersionComparer reports a strictly
     * greater version, so ties keep the earlier entry; null or empty input gives null.
     */
    public static String latestVersion(List<String> versions) {
        if (versions == null || versions.isEmpty()) {
            return null;
        }
        String latest = versions.get(0);
        for (String version : versions) {
            if (VersionComparer.compare(version, latest) > 0) {
                latest = version;
            }
        }
        return latest;
    }

    public static int compareVersions(String v1, String v2) {
        return compareVersionStrings(v1, v2);
    }

    /**
     * A null list or null model yields an empty immutable list.
     */
    public static List<String> getVersionsByModel(ArrayList<RpkVersion> list, String model) {
        if (list != null && model != null) {
            return (List) list.stream().filter(new ModelPredicate(model, 0)).map(new FieldExtractor(25)).sorted(new SortComparator(2)).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public static ArrayList<RpkVersion> parseRpkFiles(Context ctx) {
        File[] rpkFiles;
        ArrayList<RpkVersion> rpkFileList = new ArrayList<>();
        if (ctx == null) {
            return rpkFileList;
        }
        File downloadsDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A missing directory, or a listing that returns null, gives the empty list instead of
        // failing.
        if (downloadsDir == null || !downloadsDir.exists() || !downloadsDir.isDirectory() || (rpkFiles = downloadsDir.listFiles(new RpkFileFilter())) == null) {
            return rpkFileList;
        }
        for (File rpkFile : rpkFiles) {
            String filename = rpkFile.getName();
            RpkVersion entry = null;
            try {
                // Strips every .rpk occurrence, then splits on underscores:
                // smartcontrol_X1_2023.05.rpk gives smartcontrol, X1, 2023.05, so model X1 and
                // version 2023.05; names with fewer than three parts are skipped.
                String[] parts = filename.replace(".rpk", "").split("_");
                if (parts.length >= 3) {
                    entry = new RpkVersion(parts[1], parts[2]);
                }
            } catch (Exception e) {
            }
            if (entry != null) {
                rpkFileList.add(entry);
            }
        }
        return rpkFileList;
    }

    /**
     * modelName must be non-null; an entry with a null model simply compares unequal.
     */
    private static boolean isModelEqual(String modelName, RpkVersion entry) {
        return modelName.equals(entry.model);
    }

    // Orders newer versions first.
    private static int compareVersionStrings(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        // Arguments are swapped so the larger first number sorts first: v1 2023.5 and v2 2024.1
        // give compare(2024, 2023) = 1, placing v2 ahead. Each string needs at least two numeric
        // dot-separated parts, or parsing throws.
        int yearCmp = Integer.compare(Integer.parseInt(parts2[0]), Integer.parseInt(parts1[0]));
        if (yearCmp != 0) {
            return yearCmp;
        }
        // Reached only when the first parts are equal, using the same swapped order.
        return Integer.compare(Integer.parseInt(parts2[1]), Integer.parseInt(parts1[1]));
    }
}
