/*
 * Picks the newest version entry for one model out of a JSON object that maps model keys to arrays
 * of version records. getLatestVersion parses each record's release_date with the shared
 * dateFormat, keeps the record with the latest date, and returns its version_code, date and
 * description wrapped in an immutable LatestVersion.
 */
package com.quadalor.BandManager.api;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Версия только СТРОКА.
 * Ошибка парсинга даты → null.
 */
public class BandVersionParser {

    private static final Gson gson = new Gson();

    /**
     * The trailing Z is read as UTC and milliseconds are required; a release_date without
     * them throws ParseException.
     */
    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault());

    /**
     * Immutable result of getLatestVersion: releaseDate is the parsed Date, and the other two
     * fields are the record's strings unchanged.
     */
    public static class LatestVersion {
        public final String versionCode;
        public final Date releaseDate;
        public final String description;

        public LatestVersion(String versionCode, Date releaseDate, String description) {
            this.versionCode = versionCode;
            this.releaseDate = releaseDate;
            this.description = description;
        }
    }

    public static LatestVersion getLatestVersion(JsonObject allVersions, String model) {
        try {
            // getAsJsonArray gives null for an absent model key, so an unknown model returns null
            // here, as does an empty array.
            JsonArray versions = allVersions.getAsJsonArray(model);
            if (versions == null || versions.isEmpty()) return null;

            LatestVersion latest = null;

            for (JsonElement elem : versions) {
                JsonObject v = elem.getAsJsonObject();

                String releaseDateStr = v.get("release_date").getAsString();
                // One unparsable date jumps to the catch below, so the whole call returns null
                // even when other entries were valid.
                Date releaseDate = dateFormat.parse(releaseDateStr);

                // Оставляем версию с самой поздней датой выпуска
                if (latest == null || releaseDate.after(latest.releaseDate)) {

                    // after() is strict, so on equal dates the entry listed first stays; code and
                    // description are read only for entries that become the new best.
                    String code = v.get("version_code").getAsString();

                    latest = new LatestVersion(
                            code,
                            releaseDate,
                            v.get("description").getAsString()
                    );
                }
            }

            return latest;

        } catch (ParseException ignored) {
        }

        return null;
    }
}
