/*
 * Holds one person's administrative flags and role references, and converts them to and from an
 * Avro GenericRecord. The string constants name each field once, so the record constructor and
 * getGenericRecord read and write matching keys. Nested person and role objects go through their
 * own record constructors and getGenericRecord methods. getIds flattens the roles into their UUID
 * strings.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@AllArgsConstructor
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class PersonRole implements XAvroGenericRecord {
    private static final String PERSON = "person";
    private static final String COMPANY_ADMIN = "companyAdmin";
    private static final String SUPPORT_USER = "supportUser";
    private static final String SUPER_ADMIN = "superAdmin";
    private static final String ROLES = "roles";

    private com.quabelor.messaging.schema.revisions.v2.PersonReference person;
    private Boolean companyAdmin;
    private Boolean supportUser;
    private Boolean superAdmin;

    private List<RoleReference> roles;

    /**
     * Copies field by field, so the roles list and person object are shared with the source rather
     * than duplicated.
     */
    public PersonRole(@NonNull PersonRole other) {
        person = other.getPerson();
        companyAdmin = other.getCompanyAdmin();
        supportUser = other.getSupportUser();
        superAdmin = other.getSuperAdmin();
        roles = other.getRoles();
    }

    public PersonRole(@NonNull GenericRecord record) {
        person = getSafeReferenceValue(record.get(PERSON), com.quabelor.messaging.schema.revisions.v2.PersonReference.class);
        companyAdmin = getSafeBooleanValue(record.get(COMPANY_ADMIN));
        supportUser = getSafeBooleanValue(record.get(SUPPORT_USER));
        superAdmin = getSafeBooleanValue(record.get(SUPER_ADMIN));
        // Casts the roles field to a list of generic records without a type check, then wraps each
        // entry as a RoleReference through the inherited list helper.
        roles = toXAvroGenericRecordsList((List<GenericRecord>)record.get(ROLES), RoleReference.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set(PERSON, getPerson() == null? null: getPerson().getGenericRecord())
                .set(COMPANY_ADMIN, getCompanyAdmin())
                .set(SUPPORT_USER, getSupportUser())
                .set(SUPER_ADMIN, getSuperAdmin())
                .set(ROLES, getRoles() == null? null: toGenericRecordsList(getRoles()))
                .build();
    }

    /**
     * Returns an empty list when roles is null; otherwise maps each role's UUID to its string form
     * in list order, so two roles give two UUID strings.
     */
    public List<String> getIds() {
        if (getRoles() == null) {
            return Collections.emptyList();
        }

        return getRoles()
                .stream()
                .map(RoleReference::getId)
                .map(UUID::toString)
                .collect(Collectors.toList());
    }
}
