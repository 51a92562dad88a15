// Stand-in for Liftoff Vungle (not served): the SDK's error message type.
package com.vungle.ads.internal.protos;

public class Sdk$SDKError {
    public enum Reason {
    }
}
