/*
 * Intercepts content that an input method commits and offers it to the host's target view through
 * ImeContentReceiver. When the view does not accept it, the call falls back to the wrapped
 * connection's own commitContent.
 */
package legacy.auth;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ImeConnectionWrapper extends InputConnectionWrapper {
   public final LegacyAuthCallback host;

   public ImeConnectionWrapper(InputConnection connection, LegacyAuthCallback host) {
      // The false flag makes the wrapped connection fixed, so setTarget cannot replace it.
      super(connection, false);
      this.host = host;
   }

   @Override
   public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
      boolean handled;
      if (ImeContentReceiver.performReceiveContent((View)this.host.target, info == null ? null : new ContentInfoHolder(InputContentInfoCompat.wrap(info)), flags, opts)) {
         handled = true;
      } else {
         handled = super.commitContent(info, flags, opts);
      }

      return handled;
   }
}
