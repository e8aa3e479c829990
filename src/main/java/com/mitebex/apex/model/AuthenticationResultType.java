/*
 * Lists the outcomes of an authentication or password-reset attempt. Each is* method is an
 * identity check against one constant, so callers can branch on a result without comparing enum
 * values themselves.
 */
package com.mitebex.apex.model;

/**
 * Type of result from an authentication attempt.  Provides a central location for denoting what kind of error apsys encountered.
 */
public enum AuthenticationResultType
{
   SUCCESSFUL,
   UNSUCCESSFUL,
   /**
    * This constant is spelled UNKNOW_USER, and isUnknownUser tests for it under that spelling.
    */
   UNKNOW_USER,
   USER_LOCKED_OUT,
   NULL_ORGANIZATION,
   LDAP_CONNECTION_ERROR,
   /**
    * No predicate method covers this constant, so callers must compare against it with ==.
    */
   UNKNOWN_COMPANY,
   DENIED_RESET_FOR_SAML_COMPANY,
   DENIED_RESET_NO_PERMISSION;

   public boolean isSuccessful()
   {
      return this == SUCCESSFUL;
   }

   public boolean isUserLockedOut()
   {
      return this == USER_LOCKED_OUT;
   }

   public boolean isLdapConnectionError()
   {
      return this == LDAP_CONNECTION_ERROR;
   }

   public boolean isUnknownUser()
   {
      return this == UNKNOW_USER;
   }

   public boolean isNullCompany()
   {
      return this == NULL_ORGANIZATION;
   }

   public boolean isUnsuccessful()
   {
      return this == UNSUCCESSFUL;
   }

   public boolean isResetDeniedForSamlCompany()
   {
      return this == DENIED_RESET_FOR_SAML_COMPANY;
   }

   public boolean isResetDeniedForNoChangePasswordPermission()
   {
      return this == DENIED_RESET_NO_PERMISSION;
   }

}
