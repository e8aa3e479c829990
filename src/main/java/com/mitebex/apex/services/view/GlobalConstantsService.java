package com.mitebex.apex.services.view;

/**
 * Constants that hold for the whole installation rather than one organization.
 */
public interface GlobalConstantsService {

    /**
     * @return the value of the global constant with the given name, or null
     */
    String getGlobalConstantValue(String name);

    /** The web server URL of the installation, e.g. https://host:8443 */
    String getWebserverURL();
}
