package com.mitebex.apex.server;

import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's own context (baseAppContext.xml on the database that .ci/run lays down), started once
 * for all the tests that use it.
 */
public final class ServerContext {

    /**
     * Built lazily by get() and shared by every test class in the JVM; never closed by a test.
     */
    private static ClassPathXmlApplicationContext context;

    private ServerContext() {
    }

    public static synchronized ClassPathXmlApplicationContext get() {
        if (context == null) {
            // The Quartz scheduler of the context stays in standby while the tests run; a test starts it when needed.
            System.setProperty("apex.scheduler.autoStartup", System.getProperty("apex.scheduler.autoStartup", "false"));
            context = new ClassPathXmlApplicationContext("resources/spring/integration/baseAppContext.xml");
            // Closes the shared context when the JVM exits, since no test closes it.
            context.registerShutdownHook();
        }
        return context;
    }

    public static <T> T bean(String name, Class<T> type) {
        return get().getBean(name, type);
    }

    /** Runs work in one transaction of the context's transaction manager. */
    public static <T> T inTransaction(Supplier<T> work) {
        return new TransactionTemplate(bean("transactionManager", PlatformTransactionManager.class))
                .execute(status -> work.get());
    }

    public static JdbcTemplate jdbc() {
        return new JdbcTemplate(bean("dataSource", javax.sql.DataSource.class));
    }

    /** Inserts a row whose first column takes a new id from hibernate_sequence; returns the id. */
    public static long insert(String sql, Object... values) {
        // The id is drawn first so it can be returned. For example, insert(sql, 7) runs sql with
        // (id, 7).
        long id = jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
        Object[] row = new Object[values.length + 1];
        row[0] = id;
        System.arraycopy(values, 0, row, 1, values.length);
        jdbc().update(sql, row);
        return id;
    }

    /**
     * Starts the context's scheduler with only the trigger live, fires it now and waits (30 s at most) for done; then
     * puts the scheduler back in standby with its other triggers live.
     */
    public static void fireTrigger(TriggerKey key, BooleanSupplier done) throws Exception {
        Scheduler scheduler = bean("scheduler", Scheduler.class);
        // Copied into a HashSet because the key of the fired trigger is removed from it.
        Set<TriggerKey> others = new HashSet<>(scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup()));
        others.remove(key);
        for (TriggerKey other : others) {
            scheduler.pauseTrigger(other);
        }
        try {
            scheduler.start();
            Trigger trigger = scheduler.getTrigger(key);
            // The rebuilt trigger keeps its schedule but starts now.
            scheduler.rescheduleJob(key, trigger.getTriggerBuilder().startNow().build());
            long end = System.currentTimeMillis() + 30_000L;
            // Running out of time does not fail here; the caller's assertions report it.
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
        } finally {
            // Standby and the resumes run in finally, so a failed test never leaves the scheduler
            // running or other triggers paused.
            scheduler.standby();
            for (TriggerKey other : others) {
                scheduler.resumeTrigger(other);
            }
        }
    }

    public static Organization storeOrganization(String name, int maxUsers) {
        return storeOrganization(name, maxUsers, null);
    }

    /**
     * Stores through organizationService an ACTIVE organization, its name made unique, with the language
     * English (standing for the platform's language given, if any), the time zone Pacific (America/Los_Angeles),
     * the site "Head office" in them, and the user quota.
     */
    public static Organization storeOrganization(String name, int maxUsers, Language language) {
        Organization org = new Organization();
        // The UUID suffix keeps the name unique across tests and repeated runs on the same
        // database.
        org.setName(name + " " + UUID.randomUUID());
        org.setStatus(OrganizationStatus.ACTIVE);
        org.setPasswordPolicy(new OrgPasswordPolicyImpl());
        OrgLanguage english = new OrgLanguage("English", "en", org);
        english.setLanguage(language);
        org.addOrgLanguage(english);
        OrgTimeZone pacific = new OrgTimeZone("Pacific", new TimeZone("America/Los_Angeles"), org);
        org.addOrgTimeZones(pacific);
        Site site = new Site();
        site.setName("Head office");
        site.setOrganization(org);
        site.setLanguage(english);
        site.setTimezone(pacific);
        org.addSite(site);
        // Copied into a HashSet because Set.of gives an immutable set.
        org.setOrgQuotas(new HashSet<>(Set.of(new OrgQuota(QuotaType.MAX_USERS.toString(), maxUsers))));
        return bean("organizationService", OrganizationService.class).attachOrganization(org);
    }
}
