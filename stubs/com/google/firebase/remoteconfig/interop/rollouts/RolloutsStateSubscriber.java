// Stand-in for Firebase Remote Config's rollout-state listener type (not served).
package com.google.firebase.remoteconfig.interop.rollouts;

public interface RolloutsStateSubscriber {
}
