package legacy.auth;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import A4.CommandQueue;

import k.ContentReceiverView;

/**
 * Gives the host's view the first chance at content committed by an input method.
 */
public final class ImeConnectionWrapper extends InputConnectionWrapper {
   public final LegacyAuthCallback host;

   public ImeConnectionWrapper(InputConnection connection, LegacyAuthCallback host) {
      super(connection, false);
      this.host = host;
   }

   @Override
   public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
      boolean handled;
      // If the view consumes the content the wrapped connection never sees it; otherwise the
      // commit falls through to it unchanged.
      if (AppManagementFragment.performReceiveContent((ContentReceiverView)this.host.target, info == null ? null : new ContentInfoHolder(new CommandQueue(info, 6)), flags, opts)) {
         handled = true;
      } else {
         handled = super.commitContent(info, flags, opts);
      }

      return handled;
   }
}
