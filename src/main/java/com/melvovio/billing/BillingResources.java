/*
 * Declares an empty final class with no fields or methods.
 */
package com.melvovio.billing;

public final class BillingResources {
}
