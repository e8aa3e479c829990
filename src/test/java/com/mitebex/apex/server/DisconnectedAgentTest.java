/*
 * Checks the notices for disconnected agents. A local HTTP listener records every request it gets.
 * A customer-config service started for the test stores the listener's address as the customer's
 * WEBSERVERURL. An organization of that customer is stored with a SYSTEM application, one message
 * panel and one monitor recipient. Each test inserts an agent disconnected some minutes back, runs
 * the notification service directly or through its scheduler trigger, and then checks the requests
 * the listener recorded and the agent's notification time.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.services.node.XAgentNotificationService;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.StandIn;
import com.quabelor.customerconfig.CustomerConfigCompanyConstantService;
import com.quabelor.customerconfig.client.CustomerConfigClientImpl;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.TriggerKey;

/**
 * Agents disconnected longer than the threshold (five minutes) reported to their monitors through the
 * organization's form trigger, here a local listener that the organization's WEBSERVERURL (in a customer-config
 * stand-in) points at.
 */
class DisconnectedAgentTest {

    private static final String LOCAL = "http://127.0.0.1";
    /**
     * Random uuid of the message panel; the expected trigger path includes it.
     */
    private static final String PANEL = UUID.randomUUID().toString();

    /**
     * Synchronized because the HTTP server's handler adds requests on its own thread while the
     * tests read the list.
     */
    private static final List<String> triggered = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer formTrigger;
    private static StandIn customerConfig;
    private static XAgentNotificationService service;
    private static long orgId;
    private static long monitorId;

    @BeforeAll
    static void organizationWithItsAgentNotificationForm() throws Exception {
        // Port 0 lets the system choose a free port, read back when WEBSERVERURL is set.
        formTrigger = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        formTrigger.createContext("/", exchange -> {
            // Records method, path and body as one string, so a test can compare a whole request
            // at once.
            triggered.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 202 with length -1 sends no response body.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        formTrigger.start();

        UUID customer = UUID.randomUUID();
        customerConfig = new StandIn("stubs/customer-config/CustomerConfigStandIn.java");
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setServiceURL(LOCAL);
        properties.setServicePort(customerConfig.port);
        // The client is given a fresh temporary directory as its fallback directory.
        properties.setFallbackDir(Files.createTempDirectory("customer-config").toFile());
        CustomerConfigClientImpl client = new CustomerConfigClientImpl(properties);
        // The customer must be registered before its value is set; both calls must report success.
        assertTrue(client.registerNewCustomer(customer.toString(), "us-east", "prd", "Agents", "Production"));
        assertTrue(client.setValueForCustomer(customer.toString(), "WEBSERVERURL", LOCAL + ":" + formTrigger.getAddress().getPort()));
        // Points the context's company constant service at this client, so the service under test
        // reads the listener's address.
        ServerContext.bean("companyConstantService", CustomerConfigCompanyConstantService.class).setCustomerConfigClient(client);

        Organization org = new Organization();
        org.setName("Agents " + customer);
        org.setStatus(OrganizationStatus.ACTIVE);
        // Ties the organization to the customer whose WEBSERVERURL was just set.
        org.setCustomerId(customer);
        orgId = ServerContext.bean("organizationService", OrganizationService.class).attachOrganization(org).getId();
        long application = newId();
        // Positional inserts fill the table's columns in order: id, organization, name and type.
        ServerContext.jdbc().update("insert into application values (?, ?, 'quabeLor Agent Notifications', 'SYSTEM')",
                application, orgId);
        ServerContext.jdbc().update("insert into message_panel values (?, ?, ?)", newId(), PANEL, application);
        monitorId = newId();
        // The one recipient that every test agent is monitored by; its target name shows up in the
        // trigger's recipients.
        ServerContext.jdbc().update("insert into recipients (recipient_id, org_id, recipient_cat, target_name)"
                + " values (?, ?, 'PERSON', 'ann')", monitorId, orgId);

        service = ServerContext.bean("xAgentNotificationService", XAgentNotificationService.class);
    }

    @AfterAll
    static void stop() {
        formTrigger.stop(0);
        customerConfig.close();
    }

    private static long newId() {
        return ServerContext.jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
    }

    /**
     * Disconnected time is set minutes back on the JVM clock. Six and four minutes fall on either
     * side of the five-minute threshold. Each call makes a new agent with the single monitor.
     */
    private static UUID agentDisconnectedMinutesAgo(int minutes) {
        UUID agent = UUID.randomUUID();
        ServerContext.jdbc().update("insert into xagents (uuid, friendly_name, ipaddress, org_id, disconnected_time)"
                + " values (?, 'Agent', '192.0.2.7', ?, ?)", agent, orgId, new Timestamp(System.currentTimeMillis() - minutes * 60_000L));
        ServerContext.jdbc().update("insert into xagents_monitors values (?, ?)", agent, monitorId);
        return agent;
    }

    /**
     * The listener is shared by all tests, so requests are picked out by the agent's uuid in their
     * body.
     */
    private static List<String> triggersOf(UUID agent) {
        return triggered.stream().filter(request -> request.contains(agent.toString())).collect(Collectors.toList());
    }

    private static Date notificationTime(UUID agent) {
        return ServerContext.jdbc().queryForObject("select disconnected_notification_time from xagents where uuid = ?",
                Date.class, agent);
    }

    @Test
    void anAgentDisconnectedLongerThanTheThresholdIsReportedOnceAndMarkedNotified() {
        UUID agent = agentDisconnectedMinutesAgo(6);

        // Run twice: the second run must send nothing more, so exactly one request is expected.
        service.notifyAgentsDisconnected();
        service.notifyAgentsDisconnected();

        // The form is triggered by POST to the panel's triggers path. The body holds the agent's
        // id, name and address as properties and the monitor's target name as the recipient.
        assertEquals(List.of("POST /api/forms/" + PANEL + "/triggers {\"properties\":{\"agentId\":\"" + agent
                + "\",\"friendlyName\":\"Agent\",\"ipAddress\":\"192.0.2.7\"},\"recipients\":[\"ann\"]}"), triggersOf(agent));
        assertNotNull(notificationTime(agent));
    }

    @Test
    void anAgentDisconnectedForAShorterTimeIsNotReported() {
        // Four minutes is under the threshold, so nothing is sent and no notification time is set.
        UUID agent = agentDisconnectedMinutesAgo(4);

        service.notifyAgentsDisconnected();

        assertEquals(List.of(), triggersOf(agent));
        assertNull(notificationTime(agent));
    }

    @Test
    void theSchedulersTriggerOfTheAgentJobReportsTheDisconnectedAgents() throws Exception {
        UUID agent = agentDisconnectedMinutesAgo(6);

        // Fires the agent job's trigger in its scheduler group, with a condition that becomes true
        // once the agent is marked notified.
        ServerContext.fireTrigger(TriggerKey.triggerKey("xAgentEventNotificationJobTrigger", "XAgentNotifier"),
                () -> notificationTime(agent) != null);

        // One request for the agent, as with the direct call.
        assertEquals(1, triggersOf(agent).size());
        assertNotNull(notificationTime(agent));
    }
}
