package app.consent;

/**
 * A banner registered in AdState.stateListeners, told when ads are removed (it then takes its
 * banner down).
 */
public interface AdStateListener {
}
