/*
 * Mutable holder for the outcome of checking a reset token. The result type starts null and both
 * ids stay 0 until their setters are called.
 */
package com.mitebex.apex.model;

public class PasswordResetValidationResultImpl implements PasswordResetValidationResult
{
    private ResultType resultType;
    private long orgId;
    private long personId;

    public ResultType getResultType()
    {
        return resultType;
    }

    public void setResultType(ResultType resultType)
    {
        this.resultType = resultType;
    }

    public long getOrgId()
    {
        return orgId;
    }

    public void setOrgId(long orgId)
    {
        this.orgId = orgId;
    }

    public long getPersonId()
    {
        return personId;
    }

    public void setPersonId(long personId)
    {
        this.personId = personId;
    }
}
