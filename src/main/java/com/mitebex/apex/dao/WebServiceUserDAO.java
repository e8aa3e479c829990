package com.mitebex.apex.dao;

import com.mitebex.apex.model.WebServiceUser;

/**
 * Access to the stored web service users.
 */
public interface WebServiceUserDAO {

    /** The organization's web service user with this name and password, or null when none matches. */
    WebServiceUser authenticateWebServiceUser(String user, String password, long orgId);
}
