/*
 * REST trigger that fires once, with the JSON type name ONCE.
 */
package com.quabelor.scheduler.shared.rest.model;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("ONCE")
public class OneTimeTrigger extends Trigger {}
