/*
 * Walker state that moves through a node tree starting at rootNode. It tracks the current node,
 * the last codepoint, an offset and a state that starts at 1. reset returns to the root without
 * clearing codepoint or pendingMetadata.
 */
package app.search;

import java.nio.ByteBuffer;

public final class EmojiWalker {
   public final LegacyRestoreSuccessListener rootNode;
   public int codepoint;
   public int offset;
   public LegacyRestoreSuccessListener pendingMetadata;
   public int state = 1;
   public LegacyRestoreSuccessListener currentNode;

   public EmojiWalker(LegacyRestoreSuccessListener rootNode) {
      this.rootNode = rootNode;
      this.currentNode = rootNode;
   }

   public final void reset() {
      this.state = 1;
      this.currentNode = this.rootNode;
      this.offset = 0;
   }

   public final boolean hasEmojiPresentation() {
      M2.d_2 table = this.currentNode.tagMap.iterator();
      int fieldOffset = table.a(6);
      // A zero result from a(6) skips the byte read and falls through to the codepoint check. A
      // nonzero byte at that slot means true.
      if (fieldOffset != 0 && ((ByteBuffer)table.f).get(fieldOffset + table.b) != 0) {
         return true;
      } else {
         // U+FE0F requests emoji presentation
         return this.codepoint == '\ufe0f';
      }
   }
}
