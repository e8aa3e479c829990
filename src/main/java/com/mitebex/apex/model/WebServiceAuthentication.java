package com.mitebex.apex.model;

/**
 * The outcome of a web service user's login: the user when the login succeeded, otherwise the
 * result and message telling why not.
 */
public interface WebServiceAuthentication
{
    /**
     * The user, set only when the login succeeded.
     */
    WebServiceUser getAuthenticatedWebServiceUser();
    void setAuthenticatedWebServiceUser(WebServiceUser webServiceUser);

    /**
     * The name the login was tried with, whatever the outcome.
     */
    String getAttemptedUsername();
    void setAttemptedUsername(String username);

    AuthenticationResultType getAuthenticationResult();
    void setAuthenticationResult(AuthenticationResultType result);

    String getAuthenticationMessage();
    void setAuthenticationMessage(String message);
}
