/*
 * Fixed set of three tracker names, usable as keys or switch cases.
 */
package au.com.evrobex.util;

public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
