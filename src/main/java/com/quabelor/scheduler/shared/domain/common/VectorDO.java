package com.quabelor.scheduler.shared.domain.common;

import com.quabelor.scheduler.shared.Topic;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Value Object asserting an app to receive some messages.
 * Could be a url of a webhook or topic name if reusing the same kafka cluster.
 */
@Immutable
@ThreadSafe
@Getter
@EqualsAndHashCode
@ToString
@Builder
public class VectorDO {

    /**
     * Only http and https URLs pass, and local hosts such as localhost are allowed.
     */
    private static final UrlValidator URL_VALIDATOR = new UrlValidator(new String[]{
            "http", "https"
    }, UrlValidator.ALLOW_LOCAL_URLS);

    public static enum VectorTypeDO {
        KAFKA, WEBHOOK
    }

    private final VectorTypeDO vectorType;

    // if it is a KAFKA, then topic:
    private final String target;


    /**
     * The builder's build() calls this constructor, so both factory methods get the same checks. A
     * null vectorType passes both checks unchanged.
     */
    public VectorDO(final VectorTypeDO vectorType, final String target) {
        if (vectorType == VectorTypeDO.WEBHOOK && !URL_VALIDATOR.isValid(target)) {
            throw new IllegalArgumentException("Invalid URL provided: " + target);
        }

        // A null target with KAFKA throws NullPointerException here rather than
        // IllegalArgumentException.
        if (vectorType == VectorTypeDO.KAFKA && !target.equals(Topic.REMINDERS.topicName())) {
            throw new IllegalArgumentException("Only reminders topic is supported right now. Provided: " + target);
        }

        this.vectorType = vectorType;
        this.target = target;
    }



    // let's support only the reminders topic for now
    public static VectorDO kafkaReminderTopicVector() {
        return VectorDO.builder()
                .target(Topic.REMINDERS.topicName())
                .vectorType(VectorDO.VectorTypeDO.KAFKA)
                .build();
    }

    /**
     * Throws IllegalArgumentException when url is not a valid http or https URL.
     */
    public static VectorDO webhookVector(final String url) {
        return VectorDO.builder()
                .target(url)
                .vectorType(VectorDO.VectorTypeDO.WEBHOOK)
                .build();
    }
}
