/*
 * Immutable pair of two nullable values, compared by value with null-safe equality and hashed from
 * both sides.
 */
package app.util;

import java.util.Objects;

public final class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    public final boolean equals(Object object) {
        boolean z = object instanceof Pair2;
        boolean z2 = false;
        if (!z) {
            return false;
        }
        Pair2 pair2Var = (Pair2) object;
        if (Objects.equals(pair2Var.first, this.first) && Objects.equals(pair2Var.second, this.second)) {
            z2 = true;
        }
        return z2;
    }

    /**
     * XOR of the two hashes with null counting as 0, so (a, b) and (b, a) hash alike and a pair of
     * equal values hashes to 0.
     */
    public final int hashCode() {
        Object obj = this.first;
        int i = 0;
        int hashCode = obj == null ? 0 : obj.hashCode();
        Object obj2 = this.second;
        if (obj2 != null) {
            i = obj2.hashCode();
        }
        return hashCode ^ i;
    }

    /**
     * Prints as Pair{first second}.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("Pair{");
        sb.append(this.first);
        sb.append(" ");
        return sb.append(this.second).append("}").toString();
    }
}
