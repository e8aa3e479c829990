/*
 * Enumerates the four notification kinds this schema revision can carry.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum NotificationType {SUBSCRIPTION, INITIATION, CONCLUSION, REGULAR}
