/*
 * Wraps another Acknowledgment so it can be passed on while acknowledgement stays blocked:
 * acknowledge() always throws, and only same-package code can reach the wrapped instance.
 */
package com.quabelor.kafka.client.consumer.async;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.kafka.support.Acknowledgment;

@RequiredArgsConstructor
public class ReadOnlyAcknowledgment implements Acknowledgment{
    
    @Getter(value = AccessLevel.PACKAGE)
    private final Acknowledgment wrappedAcknowledgment;

    @Override
    public void acknowledge() {
        throw new UnsupportedOperationException("ReadOnlyAcknowledgment should not be acknowledged");
    }
}
