/*
 * Unchecked exception the Consul clients throw for bad urls and failed service requests.
 */
package com.quabelor.common.config.consul;

public class ConsulClientException extends RuntimeException{

    public ConsulClientException(String s, Exception e) {
        super(s, e);
    }

    public ConsulClientException(String s) {
        super(s);
    }
}
