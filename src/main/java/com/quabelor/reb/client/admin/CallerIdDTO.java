package com.quabelor.reb.client.admin;

/**
 * A caller id option of an organization: the number calls are shown as coming from.
 */
public class CallerIdDTO {
}
