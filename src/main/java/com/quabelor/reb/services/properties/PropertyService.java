package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.Property;

import java.util.List;

/** Finds the properties (form fields) of applications. */
public interface PropertyService {

    /** The system properties of the organization's application. */
    List<Property> retrieveSystemPropertiesByApplicationId(long orgId, long applicationId);
}
