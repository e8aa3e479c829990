package com.mitebex.apex.server;

import java.util.function.Supplier;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's own context (baseAppContext.xml on the database that .ci/run lays down), started once
 * for all the tests that use it.
 */
public final class ServerContext {

    private static ClassPathXmlApplicationContext context;

    private ServerContext() {
    }

    public static synchronized ClassPathXmlApplicationContext get() {
        if (context == null) {
            // The Quartz scheduler of the context stays in standby while the tests run; a test starts it when needed.
            System.setProperty("apex.scheduler.autoStartup", System.getProperty("apex.scheduler.autoStartup", "false"));
            context = new ClassPathXmlApplicationContext("resources/spring/integration/baseAppContext.xml");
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
}
