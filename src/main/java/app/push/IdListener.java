/*
 * Callback that receives a string id once an asynchronous fetch succeeds.
 */
package app.push;

public interface IdListener
{
    public void onId(final String id);
}
