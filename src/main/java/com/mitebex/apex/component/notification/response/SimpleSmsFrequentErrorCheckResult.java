package com.mitebex.apex.component.notification.response;

import java.util.Date;

/** Whether an unmatched simple SMS reply is still allowed an error answer, and if not, from when it is again. */
public class SimpleSmsFrequentErrorCheckResult {

    private final boolean allowedError;
    private final Date nextResponseTime;

    /**
     * The checker leaves nextResponseTime null when the error is allowed, and sets it only on a
     * refusal.
     */
    public SimpleSmsFrequentErrorCheckResult(boolean allowedError, Date nextResponseTime) {
        this.allowedError = allowedError;
        this.nextResponseTime = nextResponseTime;
    }

    public boolean isAllowedError() {
        return allowedError;
    }

    /** When the replier may next be answered, or null when not known. */
    public Date getNextResponseTime() {
        return nextResponseTime;
    }
}
