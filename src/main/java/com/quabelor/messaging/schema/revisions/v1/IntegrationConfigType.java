/*
 * Lists twenty-three integration types as constants; reordering them changes each constant's
 * ordinal().
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum IntegrationConfigType {
    APP_DYNAMICS, BIGPANDA, CHEF, DATADOG, DYNATRACE, HIPCHAT, ICINGA, JIRA, JIRA_SERVER, MS_TEAMS, NEW_RELIC, PINGDOM, PINGDOM_SM, SCOUT, SENSU, SIGNALFX, SLACK_BOT, SOLAR_WINDS, SPLUNK, SPLUNK_ITSI, STACKDRIVER, SUMO_LOGIC, WEBHOOK
}
