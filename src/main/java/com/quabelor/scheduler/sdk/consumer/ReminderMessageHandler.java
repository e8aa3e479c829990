/*
 * Callback contract that receives each reminder together with its customer key.
 */
package com.quabelor.scheduler.sdk.consumer;

import com.quabelor.scheduler.shared.domain.reminders.Reminder;

import java.util.UUID;

public interface ReminderMessageHandler<T extends Reminder> {
    void onMessage(UUID partitionByCustomerId, T reminder);
}
