// Stand-in for AppLovin (not served): an internal type that the app's merged callbacks name.
package com.applovin.impl.sdk.ad;

public class e_2 {
}
