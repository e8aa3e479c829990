/*
 * Web credential of type NATIVE that carries the person's earlier passwords as a set of historical
 * credentials. The set is created lazily, so the getter never returns null even when nothing was
 * ever set.
 */
package com.mitebex.apex.model;

import java.util.HashSet;
import java.util.Set;

/**
 * A web login checked against the stored password, with the person's earlier passwords.
 */
public class NativeCredentialImpl extends WebCredentialImpl implements NativeCredential {
    private static final long serialVersionUID = 1L;

    private Set<HistoricalCredential> historicalCredentials;

    public NativeCredentialImpl() {
    }

    public NativeCredentialImpl(Person person) {
        super(person);
    }

    public NativeCredentialImpl(WebCredential source) {
        super(source);
    }

    @Override
    public CredentialType getType() {
        return CredentialType.NATIVE;
    }

    @Override
    public Set<HistoricalCredential> getHistoricalCredentials() {
        // On first read an empty HashSet is created and stored in the field, so items added to the
        // returned set stay with this credential; passing null to the setter brings back this lazy
        // state.
        if (historicalCredentials == null) {
            historicalCredentials = new HashSet<HistoricalCredential>();
        }
        return historicalCredentials;
    }

    public void setHistoricalCredentials(Set<HistoricalCredential> historicalCredentials) {
        this.historicalCredentials = historicalCredentials;
    }
}
