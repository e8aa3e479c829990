package com.mitebex.apex.services.view;

/**
 * Whether SMS to a device goes out under the short code compliance rules, which require a
 * confirmation message when an SMS device is added or changed.
 */
public enum ShortCodeCompliance {
    /**
     * Only COMPLIANT passes isCompliant. Any constant added later would count as not compliant.
     */
    COMPLIANT,
    NOT_COMPLIANT;

    /** Null counts as not compliant. */
    public static boolean isCompliant(ShortCodeCompliance compliance) {
        return compliance == COMPLIANT;
    }
}
