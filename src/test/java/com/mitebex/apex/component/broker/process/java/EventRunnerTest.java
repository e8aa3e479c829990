/*
 * Drives an AbstractBatchableEventRunner against proxy fakes of its services. It checks which
 * notification requests the runner returns and which it hands to onMessagesReady. runner() wires
 * the fakes so that the source notification is id 100 with recipient 5, and each subscription
 * result is 1000 plus the subscription id, delayed by DELAYS. The shared lists record posted
 * batches, device filters, evictions and timeout checks. The describe methods render requests as
 * text, so a whole run compares as one string.
 */
package com.mitebex.apex.component.broker.process.java;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitebex.apex.audit.RecordingAuditService;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.quabelor.domain.message.NotificationProperty;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.ScrollableResults;
import org.junit.jupiter.api.Test;

/**
 * An application message with one direct recipient and five subscriptions (the last not related
 * now), delayed 0, 5, 2 and 5 minutes; the form of their domain allows the Email, SMS and Voice
 * devices, the subscriptions take e-mail and text phone devices.
 */
class EventRunnerTest {

    /**
     * Delay in minutes per subscription id. Id 5 is absent, so its fake reports isRelated as
     * false.
     */
    static final Map<Long, Integer> DELAYS = Map.of(1L, 0, 2L, 5, 3L, 2, 4L, 5);

    /**
     * Each batch handed to onMessagesReady, in describe form.
     */
    final List<String> posted = new ArrayList<>();
    /**
     * The device filter names of every subscription sent for creation, in call order.
     */
    final List<List<String>> deviceFilters = new ArrayList<>();
    /**
     * The first argument of every evict call.
     */
    final List<Object> evicted = new ArrayList<>();
    /**
     * Events handed to the timeout scheduler.
     */
    final List<Event> timeoutChecks = new ArrayList<>();
    /**
     * Reference time for the minute offsets in describe. It is taken when the test instance is
     * built, before any run.
     */
    final Instant start = Instant.now();

    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        // Answers each call by method name alone, so overloads share one answer and arguments are
        // not checked. Unanswered calls get false, 0 or 0L for boolean, int and long returns, and
        // null otherwise. Null for any other primitive return type would make the proxy call throw
        // NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            Class<?> returned = method.getReturnType();
            Object none = returned == boolean.class ? (Object) false : returned == int.class ? (Object) 0
                : returned == long.class ? (Object) 0L : null;
            return answer != null ? answer.apply(args) : none;
        });
    }

    /**
     * A subscription fake in domain 9 that takes e-mail and text phone devices. It is related only
     * when DELAYS holds its id.
     */
    static Subscription subscription(long id) {
        return fake(Subscription.class, Map.of("getId", a -> id, "getName", a -> "sub" + id,
            "getSubscriptionDomainId", a -> 9L, "isRelated", a -> DELAYS.containsKey(id),
            "getDeviceFilterTypes", a -> Set.of(DeviceType.EMAIL, DeviceType.TEXT_PHONE)));
    }

    static ScrollableResults scroll(List<Subscription> rows) {
        // The cursor starts before the first row. next advances it and reports whether a row is
        // there, so five rows give true five times and then false.
        int[] at = {-1};
        return fake(ScrollableResults.class, Map.of("next", a -> ++at[0] < rows.size(), "get", a -> rows.get(at[0]),
            "isLast", a -> at[0] == rows.size() - 1));
    }

    static OrgDeviceName device(String name, DeviceType type) {
        return new OrgDeviceName(new StandardDeviceName(name, type, name), null);
    }

    /**
     * Renders a request as the source notification id and its recipient ids, for example 100:[5].
     */
    String describe(NotificationProperty p) {
        return p.getSourceNotificationId() + ":" + Arrays.toString(p.getRecipientIds());
    }

    /** Each future group as minutes from the start of the run and the requests of the group. */
    String describe(Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests) {
        // Immediate requests come first, then each future group as whole minutes after start.
        // toMinutes truncates, so five minutes and a few milliseconds still reads 5m.
        return requests.getLeft().stream().map(this::describe).collect(Collectors.toList()) + " "
            + requests.getRight().stream().map(f -> Duration.between(start, f.getLeft()).toMinutes() + "m"
                + f.getRight().stream().map(this::describe).collect(Collectors.toList())).collect(Collectors.toList());
    }

    AbstractBatchableEventRunner runner() {
        // Anonymous runner whose only override records each batch it is given instead of sending
        // it.
        AbstractBatchableEventRunner runner = new AbstractBatchableEventRunner() {
            @Override
            protected void onMessagesReady(Event event, Pair<List<NotificationProperty>,
                List<Pair<Instant, List<NotificationProperty>>>> requests) {
                posted.add(describe(requests));
            }
        };
        // Source notification 100 with one filtered recipient, id 5, which the tests expect back
        // as 100:[5].
        SourceNotification source = fake(SourceNotification.class, Map.of("getId", a -> 100L,
            "getTargetedRecipients", a -> List.of("alice"),
            "getFilteredRecipients", a -> List.of(fake(Recipient.class, Map.of("getId", b -> 5L)))));
        List<Subscription> subscriptions = List.of(subscription(1), subscription(2), subscription(3), subscription(4),
            subscription(5));
        runner.setEventService(fake(EventService.class, Map.of("createNotificationForEvent", a -> source,
            "getBatchedSubscriptionsForEvent", a -> scroll(subscriptions))));
        // populateSourceRecipients answers 1, and evict records its first argument.
        runner.setNotificationService(fake(NotificationService.class, Map.of("populateSourceRecipients", a -> 1,
            "evict", a -> evicted.add(a[0]))));
        // getIntegerValue answers with its third argument, whatever name is asked for.
        runner.setCompanyConstantService(fake(CompanyConstantService.class, Map.of("getIntegerValue", a -> a[2])));
        runner.setOrganizationService(fake(OrganizationService.class, Map.of("getValidOrgDeviceNames",
            a -> List.of(device("Email", DeviceType.EMAIL), device("Work Email", DeviceType.EMAIL),
                device("SMS", DeviceType.TEXT_PHONE), device("Voice", DeviceType.VOICE)))));
        SubscriptionFormDeviceFilter formFilter = new SubscriptionFormDeviceFilter();
        formFilter.getDeviceNames().addAll(List.of("Email", "SMS", "Voice"));
        // Records each creation datum's device filters. It answers with result 1000 plus the id,
        // for that recipient id, with the delay from DELAYS, so subscription 3 becomes 1003:[3]
        // two minutes out.
        runner.setSubscriptionService(fake(SubscriptionService.class, Map.of(
            "getDeviceFilterBySubscriptionDomainId", a -> formFilter,
            "createNotificationForSubscription", a -> ((List<SubscriptionNotificationCreationData>) a[1]).stream()
                .peek(d -> deviceFilters.add(d.getDeviceFilters()))
                .map(d -> new SubscriptionNotificationCreationResult(1000 + d.getId(), List.of(d.getId()),
                    DELAYS.get(d.getId())))
                .collect(Collectors.toList()))));
        runner.setAuditService(new RecordingAuditService());
        // The scheduler takes a method reference, so each scheduled event lands in timeoutChecks.
        runner.setEventTimeoutScheduler(timeoutChecks::add);
        return runner;
    }

    /**
     * Application message 7 whose recipients list variable names alice. Any other list variable is
     * null.
     */
    final Event event = fake(Event.class, Map.of("getId", a -> 7L, "isApplicationMessage", a -> true,
        "getDomain", a -> new EventDomainImpl(), "getEventMetadata", a -> new EventMetadata(),
        "getListVariable", a -> "recipients".equals(a[0]) ? List.of("alice") : null));

    @Test
    void batchesOfSubscriptionsArePostedAsTheyFill() {
        AbstractBatchableEventRunner runner = runner();
        runner.setSubscriptionBatchSize(3);

        // With batching, only the direct recipient's request comes back; the subscription requests
        // are all posted.
        assertEquals("[100:[5]] []", describe(runner.run(event)));
        // the third related subscription fills a batch; the fourth is posted on its own because the
        // last row is not related
        assertEquals(List.of("[1001:[1]] [2m[1003:[3]], 5m[1002:[2]]]", "[] [5m[1004:[4]]]"), posted);
        // Email and SMS are both in the form filter and match the subscriptions' e-mail and text
        // phone types. Work Email is not in the form, and Voice has a type the subscriptions do
        // not take.
        assertEquals(List.of("Email", "SMS"), deviceFilters.get(0));
        assertEquals(5, evicted.size());
        // The timeout check is scheduled exactly once, for the event that was run.
        assertEquals(List.of(event), timeoutChecks);
    }

    @Test
    void withoutBatchingSubscriptionsJoinTheReturnedRequestsInTimeOrder() {
        // Without a batch size nothing is posted, and requests due at the same time merge. 1002
        // and 1004 share the 5m group, while 1001, with delay 0, joins the immediate list.
        assertEquals("[100:[5], 1001:[1]] [2m[1003:[3]], 5m[1002:[2], 1004:[4]]]", describe(runner().run(event)));
        assertEquals(List.of(), posted);
    }

    @Test
    void anEventNamingOnlyTeamsIsRun() {
        AbstractBatchableEventRunner runner = runner();
        // A fake with no answers makes populateSourceRecipients return 0 and evict do nothing.
        runner.setNotificationService(fake(NotificationService.class, Map.of()));
        // Only the xm_event_teams list variable is set; recipients is null.
        Event teamsOnly = fake(Event.class, Map.of("getId", a -> 7L, "isApplicationMessage", a -> true,
            "getDomain", a -> new EventDomainImpl(), "getEventMetadata", a -> new EventMetadata(),
            "getListVariable", a -> "xm_event_teams".equals(a[0]) ? List.of("ops") : null));

        // The expected result equals the unbatched recipients run, so naming teams alone still
        // yields the source request and every subscription request.
        assertEquals("[100:[5], 1001:[1]] [2m[1003:[3]], 5m[1002:[2], 1004:[4]]]", describe(runner.run(teamsOnly)));
    }
}
