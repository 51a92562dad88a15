// Stand-in for InMobi (not served): told of unified ids.
package com.inmobi.unifiedId;

public interface InMobiUnifiedIdInterface {
}
