package com.mitebex.apex.model.location;

/**
 * The SAML sign-in settings of an organization.
 */
public class OrganizationSamlDetails {
}
