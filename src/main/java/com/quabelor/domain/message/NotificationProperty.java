/*
 * Per-notification settings: a source notification id, the recipient ids it targets and a
 * performance-tracking flag. It only stores and returns these values.
 */
package com.quabelor.domain.message;

public class NotificationProperty {
    private long sourceNotificationId;
    /**
     * The array is stored and returned by reference and is null until set, so callers share one
     * array.
     */
    private Long[] recipientIds;
    private boolean trackPerformance;
    
    public long getSourceNotificationId() {
        return sourceNotificationId;
    }
    public void setSourceNotificationId(long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }
    public Long[] getRecipientIds() {
        return recipientIds;
    }
    public void setRecipientIds(Long[] recipientIds) {
        this.recipientIds = recipientIds;
    }
    public boolean isTrackPerformance() {
        return trackPerformance;
    }
    public void setTrackPerformance(boolean trackPerformance) {
        this.trackPerformance = trackPerformance;
    }
}
