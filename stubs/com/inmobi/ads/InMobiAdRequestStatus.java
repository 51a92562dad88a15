// Stand-in for InMobi (not served): the status of an ad request.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
