package com.quabelor.reb.services.deploy;

/** Constants of deployed applications. */
public final class ApplicationDeployConstants {

  /** The URL that triggers a deployed form through REST: host name, then the form's (message panel's) UUID. */
  public static final String DEFAULT_REST_DEPLOYED_FORM_URL_PATTERN = "https://%s/api/forms/%s/triggers";

  /**
   * Holds constants only, so it is never instantiated.
   */
  private ApplicationDeployConstants() {
  }
}
