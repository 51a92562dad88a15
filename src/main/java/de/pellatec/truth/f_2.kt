/*
 * A comparator that ranks addresses of the preferred family ahead of the other.
 */
package de.pellatec.truth

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Orders addresses of one family before the other: kind 0 puts IPv6 first, kind 1 IPv4. Within a
 * family the order stays as it was, as the sort is stable.
 */
class f_2(private val kind: Int) : Comparator<InetAddress> {
    override fun compare(x: InetAddress, y: InetAddress): Int {
        val preferred = if (kind == 0) Inet6Address::class.java else Inet4Address::class.java
        // Example with kind 1, x an IPv4 address and y an IPv6 address: 0 − 1 = −1, so x sorts
        // first. Two addresses of one family give 0.
        return (if (preferred.isInstance(y)) 1 else 0) - (if (preferred.isInstance(x)) 1 else 0)
    }
}
