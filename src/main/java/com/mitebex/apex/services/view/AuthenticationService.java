/*
 * Declares the contract for logins of persons and web service users and for password resets.
 * Several login kinds have overloads that name the organization either by numeric id or by company
 * name. A web service login returns a WebServiceAuthentication, and the other logins return an
 * Authentication. A reset is requested by web login and company name, then checked through an
 * email or SMS token, and the stored reset can be fetched by either token.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.PasswordResetRequestResult;
import com.mitebex.apex.model.PasswordResetValidationResult;
import com.mitebex.apex.model.WebServiceAuthentication;

/**
 * Logins of persons and web service users, and password resets.
 */
public interface AuthenticationService
{
	Authentication authenticateWebURLAliasLogin(String username, long orgId);

	Authentication authenticateWebLogin(String user, String password, String companyName);

	Authentication authenticateWebLoginWithoutPassword(String user, Long orgId);

	Authentication authenticateWebLogin(String user, String password, long orgId);

	Authentication authenticateSSOWebLogin(String user, String authenticated, String authorized, long orgId);

	Authentication authenticateSAMLWebLogin(String user, String authenticated, String authorized, long orgId);

	/**
	 * This overload names no organization; the overload below takes the same user and password
	 * plus an org id.
	 */
	Authentication authenticatePhoneLogin(String user, String password);

	Authentication authenticatePhoneLogin(String user, String password, long orgId);

	WebServiceAuthentication authenticateWebServiceLogin(String user, String password, String companyName);

	/**
	 * Takes the caller's org id and a separate target org id, so the sudo user and the target user
	 * may sit in different organizations.
	 */
	Authentication authenticateSudoLogin(String sudoUsername, String targetUser, long orgId, long targetOrgId);

	Authentication authenticateWebURLAliasLogin(String username, String companyName);

	String getPasswordResetLocale(String webLoginName, String companyName);

	PasswordResetRequestResult requestPasswordReset(String webLoginName, String companyName);

	PasswordResetValidationResult validatePasswordResetEmailToken(String requestToken, boolean newForgotPasswordPagesFlag);

	PasswordResetValidationResult validatePasswordResetSmsToken(Long userId, Long orgId, String smsToken, boolean newForgotPasswordPagesFlag);

	PasswordReset getPasswordResetByToken(String token);

	PasswordReset getPasswordResetBySmsToken(String smsToken);
}
