// Stand-in for Liftoff Vungle (not served): the listener the SDK's initializer reports to, a type that the app's merged callbacks name.
package com.vungle.ads;

public interface InitializationListener {
}
