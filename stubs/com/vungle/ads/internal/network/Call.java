// Stand-in for Liftoff Vungle (not served): the SDK's network call, a type that the app's merged callbacks name.
package com.vungle.ads.internal.network;

public interface Call {
}
