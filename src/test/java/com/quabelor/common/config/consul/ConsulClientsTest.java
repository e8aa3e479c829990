/*
 * Checks the Consul clients against one server from stubs/consul, started once before all tests
 * and closed after them, so stored keys and registered services persist between tests. The
 * key-value test stores, lists and deletes keys; the service test registers two nodes over HTTP
 * and reads them back through the catalog and health clients, filtered by tag.
 */
package com.quabelor.common.config.consul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.StandIn;
import com.quabelor.common.config.model.ServiceDescription;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConsulClientsTest {

    private static StandIn consul;

    @BeforeAll
    static void startConsul() throws Exception {
        consul = new StandIn("stubs/consul/ConsulStandIn.java");
    }

    @AfterAll
    static void stopConsul() {
        consul.close();
    }

    @Test
    void keyValueRoundTripListingAndDelete() throws Exception {
        // The base URL carries an extra path and a token; the calls below still reach the server.
        ConsulKeyValueClient client = new ConsulKeyValueClient(consul.url() + "/ignored/path", "a-token");
        // A non-ASCII value round-trips unchanged.
        client.set("app/name", "räksmörgås");
        client.set("app/db/host", "db1");
        client.set("app/db/port", "5432");

        assertEquals(Optional.of("räksmörgås"), client.getForKey("app/name"));
        assertEquals(Map.of("app/name", "räksmörgås", "app/db/host", "db1", "app/db/port", "5432"), client.getRecursive("app/"));
        // keys lists one level: deeper keys fold into their folder, app/db/, with a trailing
        // slash.
        assertEquals(List.of("app/db/", "app/name"), client.keys("app/"));

        // Setting null deletes the key.
        client.set("app/name", null);
        assertEquals(Optional.empty(), client.getForKey("app/name"));
        // A missing key gives an empty map and a missing prefix an empty list, not errors.
        assertEquals(Map.of(), client.get("missing/key"));
        assertEquals(List.of(), client.keys("missing/"));
    }

    @Test
    void catalogAndHealthFindTheServicesOfATag() throws Exception {
        // Both nodes offer service kafka; only tag, address, ID and port differ.
        register("broker-1", "10.1.0.1", "kafka-1", "prod", 9092);
        register("broker-2", "10.1.0.2", "kafka-2", "dev", 9093);
        ConsulClientHelper helper = new ConsulClientHelper();

        List<ServiceDescription> catalog = ConsulCatalogClient.ConsulCatalogClientBuilder.newBuilder().withHostname("127.0.0.1")
                .withPort(consul.port).withScheme("http").withConsulClientHelper(helper).build().getServices("kafka", "prod");
        assertEquals(1, catalog.size());
        assertEquals("10.1.0.1", catalog.get(0).getAddress());
        assertEquals(9092, catalog.get(0).getPort());
        assertEquals("broker-1", catalog.get(0).getNode());

        List<ServiceDescription> health = new ConsulHealthServiceClient(consul.url()).getServices("kafka", "dev");
        assertEquals(1, health.size());
        assertEquals("kafka-2", health.get(0).getId());
        assertEquals("10.1.0.2:9093", health.get(0).getAddress() + ":" + health.get(0).getPort());

        assertTrue(new ConsulCatalogClient(consul.url()).getServices("zookeeper", "prod").isEmpty());
        // A server that cannot be reached surfaces as ConsulClientException.
        assertThrows(ConsulClientException.class, () -> new ConsulHealthServiceClient("http://127.0.0.1:1").getServices("kafka", "dev"));
    }

    private static void register(String node, String address, String id, String tag, int port) throws Exception {
        // The values are inserted without JSON escaping, so they must not contain quotes or
        // backslashes.
        String body = String.format("{\"Node\":\"%s\",\"Address\":\"%s\",\"Service\":{\"ID\":\"%s\",\"Service\":\"kafka\",\"Tags\":[\"%s\"],\"Port\":%d}}",
                node, address, id, tag, port);
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(consul.url() + "/v1/catalog/register"))
                .PUT(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // The register call must answer 200.
        assertEquals(200, response.statusCode());
    }
}
