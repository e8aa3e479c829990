package com.mitebex.apex.model;

import java.util.Set;

/**
 * A web login checked against the password stored for the person.
 */
public interface NativeCredential extends WebCredential {
    /**
     * Never null in NativeCredentialImpl; the set returned is live, so changes to it persist.
     */
    Set<HistoricalCredential> getHistoricalCredentials();
}
