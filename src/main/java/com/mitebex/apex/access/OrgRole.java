package com.mitebex.apex.access;

/**
 * A role of an organization, which persons are given.
 */
public class OrgRole {
}
