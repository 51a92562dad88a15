/*
 * Callback that receives a single string of text.
 */
package app.push;

public interface TextCallback
{
    public void onText(final String _text);
}
