/*
 * Lists the device kinds a notification's recipient can have; NotificationRequest writes the
 * constant's name into the logging context.
 */
package com.quabelor.notification.filter.domain;

/**
 * The notification device type.
 */
public enum DeviceType {
    ANDROID_PUSH,
    APPLE_PUSH,
    BLACKBERRY_PUSH,
    EMAIL,
    FAX,
    GENERIC,
    IM,
    NUMERIC_PAGER,
    TEXT_PAGER,
    TEXT_PHONE,
    VOICE,
    VOICE_IVR;
}
