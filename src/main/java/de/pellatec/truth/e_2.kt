package de.pellatec.truth

/**
 * Which addresses of a host name a DNS lookup keeps, and in what order: [a] IPv4 first, [b] IPv4
 * only, [c] IPv6 first, [d] IPv6 only, [e] as the system resolver gave them.
 */
enum class e_2 { a, b, c, d, e }
