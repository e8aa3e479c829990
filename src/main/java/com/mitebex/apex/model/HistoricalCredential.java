package com.mitebex.apex.model;

/**
 * A password a person used before, kept so that it is not chosen again.
 */
public interface HistoricalCredential extends Credential {
}
