// Stand-in for InMobi (not served): the unified id service; its entry points do nothing.
package com.inmobi.unifiedId;

public class InMobiUnifiedIdService {
    public static void a(InMobiUserDataModel data) {
    }

    public static void b(InMobiUnifiedIdInterface listener) {
    }
}
