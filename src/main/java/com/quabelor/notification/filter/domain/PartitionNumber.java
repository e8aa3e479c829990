package com.quabelor.notification.filter.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * The number of a partition of the notifications topic.
 */
@Getter
@EqualsAndHashCode
public final class PartitionNumber {

    private final int value;

    public PartitionNumber(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
