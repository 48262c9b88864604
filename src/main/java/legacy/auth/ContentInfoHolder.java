package legacy.auth;

import A4.CommandQueue;

/**
 * Holds the content for one commit from an input method.
 */
public final class ContentInfoHolder {
   public final CommandQueue content;

   public ContentInfoHolder(CommandQueue content) {
      this.content = content;
   }
}
