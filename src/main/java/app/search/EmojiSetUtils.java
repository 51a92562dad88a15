/*
 * Gives an immutable empty Set of int arrays, which EmojiLoaderCallback uses on API 34 and later.
 */
package app.search;

import java.util.Set;

public abstract class EmojiSetUtils {
   public static Set<int[]> emptyIntArraySet() {
      return java.util.Collections.emptySet();
   }
}
