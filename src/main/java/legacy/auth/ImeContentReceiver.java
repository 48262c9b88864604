/*
 * Turns input-method content into a ContentInfoCompat and offers it to a view through
 * ViewCompat.performReceiveContent. When the read-URI permission flag is set, it first requests
 * permission and puts the info into the extras. The clip is built from the info's description and
 * content URI, and the link URI and extras are attached. The result is true only when the view
 * consumes everything.
 */
package legacy.auth;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public abstract class ImeContentReceiver {
   public static boolean performReceiveContent(View view, ContentInfoHolder holder, int flags, Bundle opts) {
      return receiveContentFromIme(view, holder, flags, opts);
   }

   private static boolean receiveContentFromIme(View view, ContentInfoHolder holder, int flags, Bundle opts) {
      // If the permission request throws, the method returns false instead of passing on content
      // it may not be able to read.
      if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
         try {
            ((InputContentInfo)holder.content.unwrap()).requestPermission();
         } catch (Exception e) {
            Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
            return false;
         }

         InputContentInfo info = (InputContentInfo)holder.content.unwrap();
         Bundle extras;
         // Copies opts instead of changing the caller's bundle, and stores the info under a fixed
         // key where the receiving view can look it up.
         if (opts == null) {
            extras = new Bundle();
         } else {
            extras = new Bundle(opts);
         }

         extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
         opts = extras;
      }

      InputContentInfoCompat content = holder.content;
      ClipData clip = new ClipData(((InputContentInfo)holder.content.unwrap()).getDescription(), new ClipData.Item(((InputContentInfo)content.unwrap()).getContentUri()));
      ContentInfoCompat.Builder builder;
      // API 31 and later take the platform builder; older levels take the compat builder. Both get
      // the same clip and the input-method source.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
      } else {
         ContentInfoCompat.Builder impl = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
         builder = impl;
         impl.setClip(clip);
         impl.setSource(ContentInfoCompat.SOURCE_INPUT_METHOD);
      }

      builder.setLinkUri(((InputContentInfo)content.unwrap()).getLinkUri());
      builder.setExtras(opts);
      boolean accepted;
      // A non-null remainder means the view did not consume the content.
      if (ViewCompat.performReceiveContent(view, builder.build()) != null) {
         accepted = false;
      } else {
         accepted = true;
      }

      return accepted;
   }
}
