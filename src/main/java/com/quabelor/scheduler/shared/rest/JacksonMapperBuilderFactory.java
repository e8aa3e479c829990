/*
 * Creates a fresh Spring Jackson2ObjectMapperBuilder preset for the service's JSON. Nulls are
 * omitted, duplicate keys and numeric enums are rejected on input, and dates and Instants are
 * written as ISO 8601 text with milliseconds. Each call returns a new builder that can be changed
 * on its own.
 */
package com.quabelor.scheduler.shared.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.time.Instant;

import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * Provides an Object Mapper builder that ensures we serialize and deserialize in a standard way
 */
public class JacksonMapperBuilderFactory {
  /**
   * @return a new object mapper builder.
   */
  public static Jackson2ObjectMapperBuilder getObjectMapperBuilder() {
    Jackson2ObjectMapperBuilder jackson2ObjectMapperBuilder = new Jackson2ObjectMapperBuilder();
    jackson2ObjectMapperBuilder.serializationInclusion(JsonInclude.Include.NON_NULL);
    // Parsing fails when an object repeats a field name, instead of silently keeping the last
    // value.
    jackson2ObjectMapperBuilder.featuresToEnable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION);
    jackson2ObjectMapperBuilder.featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    // Rejects enums given as ordinals, so 1 is refused where a constant name is expected.
    jackson2ObjectMapperBuilder.featuresToEnable(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS);

    // Applies to java.util.Date values; java.time types go through the Java time module instead.
    jackson2ObjectMapperBuilder.simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");

    JavaTimeModule javaTimeModule = new JavaTimeModule();
    jackson2ObjectMapperBuilder.findModulesViaServiceLoader(true);

    // Instant fields are serialized in ISO 8601 format with millisecond precision
    SimpleModule enumModule = new SimpleModule();
    jackson2ObjectMapperBuilder.modulesToInstall(new Module[]{javaTimeModule, enumModule});
    // Takes effect even though the module was handed over a line earlier, because the builder
    // registers modules only when it configures a mapper.
    javaTimeModule.addSerializer(Instant.class, new XMJSR310DateTimeSerializer());

    SimpleFilterProvider filterProvider = new SimpleFilterProvider();

    jackson2ObjectMapperBuilder.filters(filterProvider);
    return jackson2ObjectMapperBuilder;
  }
}
