package compat;

import android.content.Context;

import androidx.annotation.DoNotInline;

import java.io.File;

public abstract class ContextMediaDirsHelper {

    /**
     * DoNotInline keeps this newer-API call isolated in its own method.
     */
    @DoNotInline
    public static File[] getExternalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
