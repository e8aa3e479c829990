/*
 * Holds the fixed message texts of the time model's errors as enum constants, each bound to its
 * text by the constructor and read back through getLogMessage to meet the foundation logging
 * interface.
 */
package com.mitebex.apex.model.time;

/**
 * Message templates of the time model.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    INVALID_ADD_WK("Cannot add workers to a shift that has no worker team."),
    INVALID_CHK_WK("Cannot check a NULL worker against a shift."),
    /**
     * The text opens with the pipe character itself, naming the character a shift name may not
     * contain.
     */
    INVALID_SCH_NAME("| is not allowed in a shift name"),
    INVALID_CLO_OBJ("Could not clone the shift."),
    INVALID_DATE_RULE("Attempt to set a date range collection as being another kind of date rule."),
    INVALID_DATE_CHK("Cannot check a NULL date against a date range."),
    INVALID_DATE_DEF("The start and end dates of the date range must both be defined."),
    INVALID_DATER("Cannot combine a date range with a NULL date range."),
    /**
     * Carries the same text as INVALID_DATER_STA, so a logged line alone does not tell the two
     * constants apart.
     */
    INVALID_DATERS("The date range has an end date but no start date."),
    INVALID_DATERE("The date range has a start date but no end date."),
    INVALID_DATE_DUR("Cannot read the duration of a date range that has no start date."),
    INVALID_DATED_END("Cannot read the duration of a date range that has no end date."),
    INVALID_DATED_STA("Cannot set the duration of a date range that has no start date."),
    INVALID_DUR_STR_1("The duration must be given as hours and minutes, such as 8:30."),
    INVALID_DATER_STA("The date range has an end date but no start date."),
    INVALID_DATER_END("The date range has a start date but no end date."),
    INVALID_COMP_OBJ("Cannot compare a date range to a NULL object.");

    /**
     * Set once by the constructor, so each constant's text stays fixed.
     */
    private final String logMessage;

    LogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
