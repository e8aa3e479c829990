package com.mitebex.apex.model.location;

/**
 * The quota totals of an organization.
 */
public class OrgQuotas {
}
