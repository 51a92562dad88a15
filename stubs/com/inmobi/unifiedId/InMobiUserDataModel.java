// Stand-in for InMobi (not served): user data for unified ids.
package com.inmobi.unifiedId;

public class InMobiUserDataModel {
}
