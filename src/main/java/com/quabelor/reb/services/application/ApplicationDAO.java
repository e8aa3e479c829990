package com.quabelor.reb.services.application;

/**
 * Access to the stored applications (communication plans) and their message panels.
 */
public interface ApplicationDAO {
}
