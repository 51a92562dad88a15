// Stand-in for AppLovin (not served): an internal type that the app's merged callbacks name.
package com.applovin.impl.mediation.ads;

public class a_2 {
    public static class a_3 {
    }
}
