/*
 * Currency label constants: a Korean currency string and the USD code.
 */
package org.brisarex.billing;

public final class BillingConstants {
    public static final String CURRENCY_KOREA = "\uc6d0";
    public static final String CURRENCY_USD = "USD";
}
