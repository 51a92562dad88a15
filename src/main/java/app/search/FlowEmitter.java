/*
 * Pairs a metadata repository with an index that are both fixed at construction, and leaves flags
 * writable so that later checks can cache their results on the same object.
 */
package app.search;

/**
 * One emoji of the loaded emoji metadata (emoji2's TypefaceEmojiRasterizer role): the metadata
 * repository that holds it, its index there, and its cached flags (bits 0 and 1 the glyph check
 * result, bit 2 set when the emoji is excluded from processing, as QueryMatcher marks it).
 */
public final class FlowEmitter {
    public final Object repository;
    public final int index;
    public int flags;

    public FlowEmitter(Object repository, int index) {
        this.repository = repository;
        this.index = index;
    }
}
