/*
 * Lists the three sources a Response can record as responseSource.
 */
package com.quabelor.messaging.schema.responses.v2;

public enum ResponseSource {
  BROWSER, IOS, ANDROID
}
