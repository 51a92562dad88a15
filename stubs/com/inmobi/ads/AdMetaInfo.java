// Stand-in for InMobi (not served): facts about a loaded ad (none is ever loaded here).
package com.inmobi.ads;

public class AdMetaInfo {
}
