/*
 * Callback that turns an HTTP response into a result, allowing IOException.
 */
package com.quabelor.common.config.consul;

import java.io.IOException;

@FunctionalInterface
interface HttpSubmitterFunction<T, R> {
    R execute(T input) throws IOException;
}
