// Stand-in for InMobi (not served): an internal type that the app's merged callbacks name.
package com.inmobi.media;

public class T7 {
}
