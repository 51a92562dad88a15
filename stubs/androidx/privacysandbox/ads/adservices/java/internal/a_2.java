// Stand-in for the privacy sandbox ad services library (not served): of it the app names only
// this helper, which the code shrinker made from repeated code and put in its package.
package androidx.privacysandbox.ads.adservices.java.internal;

import java.util.List;

public final class a_2 {
    private a_2() {
    }

    /** The element n places from the end of the list (1 is the last). */
    public static Object e(List<?> list, int n) {
        return list.get(list.size() - n);
    }

    public static String k(String first, String second) {
        return first + second;
    }

    public static String p(StringBuilder sb, Object value, String end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }

    public static String r(StringBuilder sb, String value, String end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }
}
