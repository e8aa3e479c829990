package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * One quota of an organization: the name of a {@link com.mitebex.apex.model.QuotaType} and its
 * value (-1 for no limit).
 */
public class OrgQuota extends AlarmPointModelObject implements Comparable<OrgQuota> {
    private static final long serialVersionUID = 1L;

    private String quotaType;
    /**
     * Must be set before isUnlimited or meetsOrExceedsValue, which unbox it.
     */
    private Integer quotaValue;
    /** The organization holding the quota, as the mapping reads it back. */
    private Organization organization;

    public OrgQuota() {
    }

    public OrgQuota(String quotaType, Integer quotaValue) {
        this.quotaType = quotaType;
        this.quotaValue = quotaValue;
    }

    public String getQuotaType() {
        return quotaType;
    }

    public void setQuotaType(String quotaType) {
        this.quotaType = quotaType;
    }

    public Integer getQuotaValue() {
        return quotaValue;
    }

    public boolean isUnlimited() {
        return quotaValue == -1;
    }

    /** Whether the value reaches the quota. */
    public boolean meetsOrExceedsValue(int value) {
        // For example, a quota of 10 is met by 10. A quota of -1 is met by any value from -1 up,
        // so check isUnlimited first.
        return value >= quotaValue;
    }

    public void setQuotaValue(int quotaValue) {
        this.quotaValue = quotaValue;
    }

    @Override
    public int compareTo(OrgQuota other) {
        // Orders by type name, case-sensitive, unlike the name orderings of the other model
        // classes.
        return String.valueOf(getQuotaType()).compareTo(String.valueOf(other.getQuotaType()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgQuota.class;
    }
}
