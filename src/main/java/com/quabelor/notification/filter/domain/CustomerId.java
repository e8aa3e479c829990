package com.quabelor.notification.filter.domain;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * The id of a customer (its organization UUID), used as the key of the per-customer filter
 * chains and tickers.
 */
@Getter
@EqualsAndHashCode
public final class CustomerId {

    private final UUID value;

    public CustomerId(@NonNull UUID value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
