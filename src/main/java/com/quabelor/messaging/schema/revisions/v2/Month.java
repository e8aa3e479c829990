/*
 * Month-of-year symbols used as the months list of monthly recurrences.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum Month {
    JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC
}
