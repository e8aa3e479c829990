/*
 * Envelope that carries a list of NotificationMessageElement items together with request-level
 * data: trace id, resolution status, detail text, event id and company. Its version is fixed at
 * VERSION_0, and the nested Version enum decides whether that version can be processed by
 * comparing it with the current version. toString flattens every field, including the element
 * list, into one line.
 */
package com.quabelor.domain.message;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessage {
    
    /**
     * Message format versions. Each carries a number, and the current version sets the upper bound
     * for support.
     */
    public static enum Version {
        VERSION_0(0);
        
        private long supportVersion;


        Version(long supportVersion) {
            this.supportVersion = supportVersion;
        }

        public long getSupportVersion() {
            return supportVersion;
        }
        
        /**
         * <pre>
         * @return true if this is a supported message Version for processing
         * </pre>
         */
        public boolean isSupportedVersion() {
            // A version is supported when its number is at or below the current one. For example,
            // VERSION_0 (0) against current VERSION_0 (0) gives 0 <= 0, which is true.
            return (this.supportVersion <= getCurrentVersion().getSupportVersion());
        }
        
        
        /**
         * This is hard-coded, so a newer constant would report unsupported until this method
         * returns it.
         */
        public static Version getCurrentVersion() {
            return VERSION_0;
        }
    };
    
    /**
     * Final with no setter, so every message reports VERSION_0.
     */
    private final Version version = Version.VERSION_0;
    
    private String requestTraceId;
    /**
     * Starts as an empty list, so getNotificationElements returns null only after
     * setMessageElements(null).
     */
    private List<NotificationMessageElement> messageElements =
        new ArrayList<NotificationMessageElement>();
    private ResolutionStatus status;
    private String detail;
    /**
     * Primitive ids read 0 when they were never set.
     */
    private long eventId;
    private String companyName;
    private long companyId;

    public String getRequestTraceId() {
        return requestTraceId;
    }
    public void setRequestTraceId(String traceId) {
        this.requestTraceId = traceId;
    }
    /**
     * Returns the live list, so adding to the result changes this message.
     */
    public List<NotificationMessageElement> getNotificationElements() {
        return messageElements;
    }
    /**
     * Replaces the list reference without copying it.
     */
    public void setMessageElements(List<NotificationMessageElement> messageElements) {
        this.messageElements = messageElements;
    }
    public ResolutionStatus getStatus() {
        return status;
    }
    public void setStatus(ResolutionStatus status) {
        this.status = status;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public long getEventId() {
        return eventId;
    }
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
    public Version getVersion() {
        return version;
    }
    
    /**
     * <pre>
     * @return true if this is a supported message version for processing
     * </pre>
     */
    public boolean isSupportedVersion() {
        return version.isSupportedVersion();
    }
    
    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    
    public long getCompanyId() {
        return companyId;
    }
    
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
    
    @Override
    public String toString() {
        // The elements are rendered through List.toString, which relies on each element's own
        // toString.
        return "version=" + this.version + "; " + "eventId=" + this.eventId + "; " + "requestTraceId=" + this.requestTraceId + "; "
               + "status=" + this.status + "; " + "detail=" + this.detail + "; " 
               + "companyName=" + this.companyName + "; " + "companyId=" + this.companyId + "; "
               + "NotificationMessageElements=" + this.messageElements;
    }
}
