/*
 * Each test binds a value through one Hibernate user type and reads a value back through the same
 * type, on a PostgreSQL server on the local host. roundTrip sets the value as parameter 1 and lets
 * the server render it as text in the first column. It then reads the column labelled v through
 * the type and returns both as a two-item list.
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mitebex.apex.dao.hibernate.types.HibernatePostgresArrayLongType;
import com.mitebex.apex.dao.hibernate.types.OrganizationStatusUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.model.location.OrganizationStatus;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.hibernate.usertype.UserType;
import org.junit.jupiter.api.Test;

/**
 * The user types' conversions, through the local PostgreSQL server's own casts.
 */
class UserTypesTest {

    private static Object roundTrip(UserType type, String sql, Object value) throws Exception {
        // Needs the local test database; each call opens and closes its own connection and
        // statement.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            type.nullSafeSet(statement, value, 1, null);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return Arrays.asList(rs.getString(1), type.nullSafeGet(rs, new String[] {"v"}, null, null));
            }
        }
    }

    @Test
    void timestampsAreStoredInUtcWhateverTheJvmZone() throws Exception {
        TimeZone jvmZone = TimeZone.getDefault();
        // New York is five hours behind UTC in January, so a zone-dependent conversion would shift
        // noon. The old default is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Date noon = Date.from(Instant.parse("2024-01-15T12:00:00Z"));
            // Noon UTC must arrive as 12:00 in the database, and the literal 12:00 timestamp must
            // read back as the same instant.
            assertEquals(Arrays.asList("2024-01-15 12:00:00", noon),
                roundTrip(new TimestampUTCUserType(), "SELECT to_char(?::timestamp, 'YYYY-MM-DD HH24:MI:SS'), TIMESTAMP '2024-01-15 12:00:00' AS v", noon));
        } finally {
            TimeZone.setDefault(jvmZone);
        }
    }

    @Test
    void longListsAreBigintArrays() throws Exception {
        // 1, 2 and 3 bound as bigint[] sum to 6 on the server, and ARRAY[4, 5] comes back as a
        // list of Long.
        assertEquals(Arrays.asList("6", Arrays.asList(4L, 5L)),
            roundTrip(new HibernatePostgresArrayLongType(), "SELECT (SELECT sum(x) FROM unnest(?::bigint[]) x), ARRAY[4, 5]::bigint[] AS v", Arrays.asList(1L, 2L, 3L)));
    }

    @Test
    void organizationStatusIsStoredByName() throws Exception {
        // The enum is written as its name, and the text TEST is read back as the TEST constant.
        assertEquals(Arrays.asList("ACTIVE", OrganizationStatus.TEST),
            roundTrip(new OrganizationStatusUserType(), "SELECT ?::text, 'TEST' AS v", OrganizationStatus.ACTIVE));
        // Null is written as SQL NULL, and NULL reads back as null.
        assertEquals(Arrays.asList(null, null), roundTrip(new OrganizationStatusUserType(), "SELECT ?::text, NULL::text AS v", null));
    }
}
