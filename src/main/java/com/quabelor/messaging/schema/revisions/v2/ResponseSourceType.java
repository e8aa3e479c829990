/*
 * Fixed set of source kinds a response value can take.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum ResponseSourceType
{
    BROWSER,
    IOS,
    ANDROID
}
