/*
 * Callback that inspects an HTTP response and may throw IOException.
 */
package com.quabelor.common.config.consul;

import java.io.IOException;

@FunctionalInterface
interface HttpSubmitterConsumer<T> {
    void execute(T input) throws IOException;
}
