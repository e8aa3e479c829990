package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.WebServiceUserDAO;
import com.mitebex.apex.model.WebServiceUser;
import com.mitebex.apex.model.WebServiceUserImpl;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;

import org.apache.commons.lang3.StringUtils;

/**
 * Authenticates the web service users of an organization.
 */
public class WebServiceUserDAOImpl extends GenericDAOImpl implements WebServiceUserDAO {

    /** The name is matched without regard to case, as web logins are. */
    private static final String QUERY_BY_NAME_IN_ORG =
            "from WebServiceUserImpl wsuser where lower(wsuser.name) = :name and wsuser.organization.id = :orgId";

    /**
     * The password is checked as PersonDAOImpl checks a web login's: against the bcrypt hash, or
     * else against the legacy salted hash.
     */
    @Override
    public WebServiceUser authenticateWebServiceUser(String user, String password, long orgId) {
        // An empty user or password is rejected before any query, so a blank password never
        // matches.
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(password)) {
            return null;
        }
        // The name is lowercased here to meet lower(wsuser.name) in the query, using the default
        // locale.
        WebServiceUserImpl wsUser = (WebServiceUserImpl) findFirstBy(QUERY_BY_NAME_IN_ORG,
                "name", user.toLowerCase(), "orgId", orgId);
        if (wsUser == null) {
            return null;
        }
        String oldEncryptedPassword = StringUtility.encrypt(password, wsUser.getSaltBytes());
        // Either credential suffices. A match on the bcrypt hash or on the legacy salted hash
        // returns the user.
        if (!PasswordUtil.checkBCryptPassword(password, wsUser.getBcryptCred())
                && !StringUtils.equals(oldEncryptedPassword, wsUser.getCredential())) {
            return null;
        }
        return wsUser;
    }
}
