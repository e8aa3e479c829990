/*
 * Recipient that is a person, with first and last name, preferred and site language codes, org id
 * and current country id.
 */
package com.quabelor.domain.recipient;

public interface Person extends Recipient {
    String getFirstName();

    String getLastName();

    String getPreferredLanguageCode();
    
    String getSiteLanguageCode();
    
    long getOrgId();
    
    long getCurrentCountryId();
}
