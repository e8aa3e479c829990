package com.mitebex.apex.model.vacationReplacements;

/**
 * Helpers on vacation replacements.
 */
public final class VacationReplacementUtil {

    private VacationReplacementUtil() {
    }

    /** Whether someone stands in: a replacement without a replacement person leaves a vacancy. */
    public static boolean isNotVacancy(VacationReplacement replacement) {
        // False both for null and for a vacancy, where no replacement person is set.
        return replacement != null && replacement.getReplacement() != null;
    }
}
