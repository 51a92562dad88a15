/*
 * Holds a load state that starts at 0, a fresh MetadataNodes instance and the ResourceSource it
 * was built with. It also shares one static OnboardingConsent built with 13.
 */
package app.search;

import app.config.OnboardingConsent;

public final class EmojiCompatState {
   public static final OnboardingConsent DEFAULT_FACTORY = new OnboardingConsent(13);
   public int loadState = 0;
   public final MetadataNodes metadataNodes = new MetadataNodes();
   public final ResourceSource loader;

   public EmojiCompatState(ResourceSource loader) {
      this.loader = loader;
   }
}
