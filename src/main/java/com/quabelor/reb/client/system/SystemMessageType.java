package com.quabelor.reb.client.system;

/** The messages the system itself sends through system message panels. */
public enum SystemMessageType {
  /**
   * Each SystemMessagePanel holds one of these types.
   */
  DEVICE_VALIDATION,
  FORGOT_MY_PASSWORDV2,
  SUPERVISOR_RESET_V2,
  TEMP_REPLACE_V2,
  TEMP_REPLACE_SUP_V2,
  ON_CALL_START_SHIFT
}
