/*
 * Holds the outcome of one web service login in four independent fields, each getter returning
 * exactly what its setter last stored. No setter checks, derives or clears anything, so a caller
 * recording a failed login sets the result and message itself.
 */
package com.mitebex.apex.model;

public class WebServiceAuthenticationImpl implements WebServiceAuthentication
{
    /**
     * Null until set, and it stays null for a failed login unless a caller stores a user here.
     */
    private WebServiceUser authenticatedWebServiceUser;
    private String attemptedUsername;
    private AuthenticationResultType authenticationResult;
    private String authenticationMessage;

    public WebServiceUser getAuthenticatedWebServiceUser()
    {
        return authenticatedWebServiceUser;
    }

    public void setAuthenticatedWebServiceUser(WebServiceUser webServiceUser)
    {
        this.authenticatedWebServiceUser = webServiceUser;
    }

    public String getAttemptedUsername()
    {
        return attemptedUsername;
    }

    public void setAttemptedUsername(String username)
    {
        this.attemptedUsername = username;
    }

    public AuthenticationResultType getAuthenticationResult()
    {
        return authenticationResult;
    }

    public void setAuthenticationResult(AuthenticationResultType result)
    {
        this.authenticationResult = result;
    }

    public String getAuthenticationMessage()
    {
        return authenticationMessage;
    }

    public void setAuthenticationMessage(String message)
    {
        this.authenticationMessage = message;
    }
}
