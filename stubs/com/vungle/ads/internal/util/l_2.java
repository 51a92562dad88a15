// Stand-in for Liftoff Vungle (not served): an internal type that the app's merged callbacks name.
package com.vungle.ads.internal.util;

public class l_2 {
}
