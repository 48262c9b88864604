/*
 * Holds one InputContentInfoCompat so committed input-method content can reach ImeContentReceiver.
 */
package legacy.auth;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentInfoHolder {
   public final InputContentInfoCompat content;

   public ContentInfoHolder(InputContentInfoCompat content) {
      this.content = content;
   }
}
