package com.mitebex.apex.model.messaging;

/**
 * A sender (caller id, e-mail sender) an organization uses in place of the default.
 */
public interface OrgSenderOverride {
}
