/*
 * Integration tests that drive the voice message service of the running server context and check
 * the rows it leaves in voice_msgs. Each test makes a fresh random phrase, so rows from other
 * tests or earlier runs never share a phrase with the ones it checks. Messages are stored for one
 * organization through a shared helper. Reads, counts, event binding and expiry are checked
 * through the service, and where the service has no getter the voice_msgs table is queried
 * directly over JDBC.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.messaging.VoiceMessageImpl;
import com.mitebex.apex.services.messaging.VoiceMessageService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Voice messages stored, read, bound to their event and deleted once expired, through the context's voice
 * message service.
 */
class VoiceMessageTest {

    /**
     * Owning organization of every message the helper stores; the count test uses ORG_ID + 1 as a
     * second organization whose message must not be counted.
     */
    private static final long ORG_ID = 31;

    private static VoiceMessageService service;

    @BeforeAll
    static void service() {
        // Looked up by bean name once for the whole class, since the field is static and set in
        // @BeforeAll.
        service = ServerContext.bean("voiceMessageService", VoiceMessageService.class);
    }

    private static VoiceMessage store(String phrase, String type, long dependencyId) {
        // The tests use the object that attachVoiceMessage returns, not the one passed in, for ids
        // and later queries.
        return service.attachVoiceMessage(new VoiceMessageImpl(ORG_ID, phrase, "applications", type, dependencyId));
    }

    private static String newPhrase() {
        return UUID.randomUUID().toString();
    }

    @Test
    void aVoiceMessageIsPersistedFetchedByIdAndFoundByPhrase() {
        String phrase = newPhrase();
        // Persisting runs inside a transaction and the message is handed out of it, so the reads
        // below run only after the block has returned.
        VoiceMessage stored = ServerContext.inTransaction(() -> {
            VoiceMessage message = store(phrase, "EVENT", 0);
            service.persistVoiceMessage(message);
            return message;
        });

        assertEquals(stored.getId(), service.getVoiceMessage(stored.getId()).getId());
        // The random phrase belongs to this one message, so a lookup by phrase can only find it.
        assertEquals(stored.getId(), service.findRebScenarioOrRuntimeVoiceMessageByPhrase(phrase).getId());
    }

    @Test
    void theVoiceMessagesOfAPhraseAreCountedPerOrganization() {
        String phrase = newPhrase();
        store(phrase, "EVENT", 0);
        store(phrase, "REBSCENARIO", 0);
        // Same phrase and type but the next organization, so the expected count of 2 is the EVENT
        // and REBSCENARIO rows of ORG_ID.
        service.attachVoiceMessage(new VoiceMessageImpl(ORG_ID + 1, phrase, "applications", "EVENT", 0));

        assertEquals(2, service.countVoiceMessagesForPhrase(phrase, ORG_ID));
    }

    @Test
    void theRuntimeVoiceMessagesOfThePhrasesAreBoundToTheEvent() {
        String phrase = newPhrase();
        VoiceMessage runtime = store(phrase, "EVENT", 0);
        VoiceMessage scenario = store(phrase, "REBSCENARIO", 7);

        // Only the first phrase has messages: the EVENT one, stored with dependency 0, is expected
        // to take 42, while the REBSCENARIO one keeps its 7.
        service.updateEventIdForRuntimeVoiceMessages(42, List.of(phrase, newPhrase()));

        assertEquals(42, dependencyId(runtime));
        assertEquals(7, dependencyId(scenario));
    }

    @Test
    void expiredVoiceMessagesAreDeletedAndAReferencedOneStays() {
        String phrase = newPhrase();
        // Random phrase of its own with dependency -1, so no property value row refers to it.
        VoiceMessage orphan = store(newPhrase(), "SCENARIO", -1);
        VoiceMessage referenced = store(phrase, "REBSCENARIO", 0);
        // A property value row holding the phrase makes the REBSCENARIO message referenced, and
        // the test expects that to keep it from deletion.
        ServerContext.jdbc().update("insert into reb_scenario_property_value values (nextval('hibernate_sequence'), ?)", phrase);
        // Both rows are backdated one hour so that deleteExpired counts them as expired; the test
        // expects one hour to exceed the expiry age.
        ServerContext.jdbc().update("update voice_msgs set when_created = now() - interval '1 hour' where voice_msg_id in (?, ?)",
                orphan.getId(), referenced.getId());

        service.deleteExpired();

        assertEquals(0, count(orphan));
        assertEquals(1, count(referenced));
    }

    /**
     * Reads depend_id straight from the table, since the test checks the column the update wrote.
     */
    private static long dependencyId(VoiceMessage message) {
        return ServerContext.jdbc().queryForObject("select depend_id from voice_msgs where voice_msg_id = ?", Long.class,
                message.getId());
    }

    private static int count(VoiceMessage message) {
        return ServerContext.jdbc().queryForObject("select count(*) from voice_msgs where voice_msg_id = ?", Integer.class,
                message.getId());
    }
}
