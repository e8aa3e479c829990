/*
 * Converts organization references between the domain object and the version 1 reminders and
 * scheduling messages, copying only the id through UUIDMapper in each direction. The Reminder and
 * Scheduling groups hold the same pair of methods, one pair per schema family.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.OrganizationReference;
import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class OrganizationReferenceMapper {
    private OrganizationReferenceMapper() {
    }

    static class Reminder {
        static class V1 {
            static com.quabelor.messaging.schema.reminders.v1.OrganizationReference fromDomain(@NotNull final OrganizationReferenceDO organization) {
                return new com.quabelor.messaging.schema.reminders.v1.OrganizationReference(UUIDMapper.toCharSequence(organization.getId()));
            }

            static OrganizationReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.OrganizationReference organization) {
                return new OrganizationReferenceDO(UUIDMapper.fromCharSequence(organization.getId()));
            }
        }
    }

    static class Scheduling {
        static class V1 {
            /**
             * The unqualified OrganizationReference here is the imported scheduling version 1
             * class, while the Reminder group spells out the reminders class in full. Changing
             * that import would change which schema this group targets.
             */
            static OrganizationReference fromDomain(@NotNull final OrganizationReferenceDO organization) {
                return new OrganizationReference(UUIDMapper.toCharSequence(organization.getId()));
            }

            static OrganizationReferenceDO toDomain(@NotNull final OrganizationReference organization) {
                return new OrganizationReferenceDO(UUIDMapper.fromCharSequence(organization.getId()));
            }
        }
    }
}
