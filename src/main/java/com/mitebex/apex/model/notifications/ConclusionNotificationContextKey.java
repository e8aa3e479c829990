package com.mitebex.apex.model.notifications;

/**
 * Where the interaction context of a conclusion notification is found: the process and script
 * package version of the event it concludes, and the script object the process shares.
 */
public class ConclusionNotificationContextKey {

    /**
     * The key is immutable; any part may be missing, and isValid reports that.
     */
    private final String scriptObjectKey;
    private final String scriptObjectName;
    private final long scriptPackageVersionId;
    private final long processId;

    public ConclusionNotificationContextKey(String scriptObjectKey, String scriptObjectName, long scriptPackageVersionId,
            long processId) {
        this.scriptObjectKey = scriptObjectKey;
        this.scriptObjectName = scriptObjectName;
        this.scriptPackageVersionId = scriptPackageVersionId;
        this.processId = processId;
    }

    /** Whether every part of the key was found. */
    public boolean isValid() {
        // Ids of 0 or below count as not found, as do null strings.
        return scriptObjectKey != null && scriptObjectName != null && scriptPackageVersionId > 0 && processId > 0;
    }

    public String getScriptObjectKey() {
        return scriptObjectKey;
    }

    public String getScriptObjectName() {
        return scriptObjectName;
    }

    public long getScriptPackageVersionId() {
        return scriptPackageVersionId;
    }

    public long getProcessId() {
        return processId;
    }
}
