package com.quabelor.reb.services.application;

import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;

import java.util.List;

/** Finds the applications (communication plans) of an organization. */
public interface ApplicationService {

    /** The organization's active applications of the type. */
    List<Application> retrieveActiveApplicationsByType(ApplicationType type, long orgId);
}
