/*
 * Holds one Kafka broker's host name and port as an immutable value. It can be built from a single
 * "host:port" string or from the two parts. Guava preconditions reject null or out-of-range input
 * before any field is set. Equality and hashing use both fields, so two instances with the same
 * host and port can stand in for each other as map keys or set members.
 */
package com.quabelor.scheduler.shared;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public final class KafkaBroker {

    private final String hostName;

    private final int port;

    public KafkaBroker(@NotNull final String kafkaHostnameAndPort) {
        checkNotNull(kafkaHostnameAndPort, "The kafkaHostnameAndPort cannot be null");
        // String.matches must cover the whole input, so "broker1:9092" passes, while "broker1" or
        // "broker1:" throw IllegalArgumentException.
        checkArgument(kafkaHostnameAndPort.matches(".+:\\d+"), "The kafkaHostnameAndPort must be of the form {address}:{port}");

        // For "broker1:9092" the split gives host "broker1" and port 9092; a digit run too large
        // for an int makes parseInt throw NumberFormatException.
        this.hostName = kafkaHostnameAndPort.split(":")[0];
        this.port = Integer.parseInt(kafkaHostnameAndPort.split(":")[1]);

        // The pattern accepts "host:0", so the port range can only be checked after parsing.
        checkArgument(port > 0, "The port must be greater than 0");
    }

    public KafkaBroker(@NotNull final String hostName, int port) {
        checkNotNull(hostName, "The address cannot be null");
        // Host names of 2 to 63 characters pass; "a" or a 64-character name throws
        // IllegalArgumentException.
        checkArgument(hostName.length() >= 2, "The hostname must be at least 2 characters long");
        checkArgument(hostName.length() <= 63, "The hostname must be at most 63 characters long");
        checkArgument(port > 0, "The port must be greater than 0");

        this.hostName = hostName;
        this.port = port;
    }

    public String getHostName() {
        return this.hostName;
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof KafkaBroker) {
            final KafkaBroker that = (KafkaBroker) o;

            return Objects.equals(this.hostName, that.hostName) && Objects.equals(this.port, that.port);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostName, port);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hostName", this.hostName)
                .add("port", this.port)
                .toString();
    }
}
