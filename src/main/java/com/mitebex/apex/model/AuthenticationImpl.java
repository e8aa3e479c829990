/*
 * Mutable record of one authentication attempt, filled in through setters by whatever runs the
 * check and read back through the Authentication interface. The fields are independent: no setter
 * touches another field or checks its argument, so keeping them consistent is up to the caller.
 */
package com.mitebex.apex.model;

/**
 * The outcome of one authentication attempt: the person authenticated, if any, the result and
 * the message shown to the user.
 */
public class AuthenticationImpl implements Authentication {

    private Person authenticatedPerson;
    private String authenticationMessage;
    private String attemptedUsername;
    /**
     * Null until setAuthenticationResult is called; no default result is assumed.
     */
    private AuthenticationResultType authenticationResult;
    /**
     * A primitive long, so it reads 0 until set. It is stored apart from authenticatedPerson, and
     * setAuthenticatedPerson does not update it, so both must be set when a person is known.
     */
    private long authenticatedPersonId;
    private String sudoUsername;
    /**
     * These booleans default to false, so an untouched object reports no lock-out reset and no
     * expired credential.
     */
    private boolean lockOutReset;
    private boolean userCredentialExpired;
    private boolean viralTrialOrgDeleted;

    @Override
    public Person getAuthenticatedPerson() {
        return authenticatedPerson;
    }

    @Override
    public void setAuthenticatedPerson(Person person) {
        this.authenticatedPerson = person;
    }

    @Override
    public String getAuthenticationMessage() {
        return authenticationMessage;
    }

    @Override
    public void setAuthenticationMessage(String message) {
        this.authenticationMessage = message;
    }

    @Override
    public String getAttemptedUsername() {
        return attemptedUsername;
    }

    @Override
    public void setAttemptedUsername(String username) {
        this.attemptedUsername = username;
    }

    @Override
    public AuthenticationResultType getAuthenticationResult() {
        return authenticationResult;
    }

    @Override
    public void setAuthenticationResult(AuthenticationResultType result) {
        this.authenticationResult = result;
    }

    @Override
    public long getAuthenticatedPersonId() {
        return authenticatedPersonId;
    }

    @Override
    public void setAuthenticatedPersonId(long id) {
        this.authenticatedPersonId = id;
    }

    @Override
    public String getSudoUsername() {
        return sudoUsername;
    }

    @Override
    public void setSudoUsername(String sudoUsername) {
        this.sudoUsername = sudoUsername;
    }

    @Override
    public boolean isLockOutReset() {
        return lockOutReset;
    }

    @Override
    public void setLockOutReset(boolean lockOutReset) {
        this.lockOutReset = lockOutReset;
    }

    /**
     * The setter and getter names differ from the field's, but both read and write
     * userCredentialExpired.
     */
    @Override
    public void setHasUserCredentialExpired(boolean hasUserCredentialExpired) {
        this.userCredentialExpired = hasUserCredentialExpired;
    }

    @Override
    public boolean hasUserCredentialExpired() {
        return userCredentialExpired;
    }

    @Override
    public boolean isViralTrialOrgDeleted() {
        return viralTrialOrgDeleted;
    }
}
