// Stand-in for Liftoff Vungle (not served): the SDK's executor type.
package com.vungle.ads.internal.executor;

public class VungleThreadPoolExecutor {
}
