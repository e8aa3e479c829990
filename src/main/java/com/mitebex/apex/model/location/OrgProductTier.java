package com.mitebex.apex.model.location;

/**
 * The product tier an organization is on, kept as a company constant.
 */
public enum OrgProductTier {
}
