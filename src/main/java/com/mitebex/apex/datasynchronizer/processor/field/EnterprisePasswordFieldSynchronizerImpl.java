package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * The web password field; when the reset is forced, synchronized users must change the password at
 * their next login.
 */
public class EnterprisePasswordFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl
{
	/**
	 * False unless configured, so passwords are not forced to be reset.
	 */
	private boolean forcePasswordReset;

	public boolean isForcePasswordReset()
	{
		return forcePasswordReset;
	}

	public void setForcePasswordReset( boolean forcePasswordReset )
	{
		this.forcePasswordReset = forcePasswordReset;
	}
}
