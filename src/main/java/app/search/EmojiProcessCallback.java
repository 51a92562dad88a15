/*
 * Callback that processes a range of text through a FlowEmitter, reports success as a boolean, and
 * gives a result on request.
 */
package app.search;

public interface EmojiProcessCallback {
   Object getResult();

   boolean process(CharSequence text, int start, int end, FlowEmitter emitter);
}
