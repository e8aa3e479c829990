package com.quabelor.reb.services.annotation;

/** Stores the annotations (comments) made on events. */
public interface EventAnnotationService {
}
