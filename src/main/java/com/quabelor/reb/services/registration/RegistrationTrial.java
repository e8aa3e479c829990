package com.quabelor.reb.services.registration;

/**
 * The registration of a trial organization.
 */
public class RegistrationTrial {
}
