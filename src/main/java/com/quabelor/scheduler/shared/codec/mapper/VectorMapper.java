/*
 * Copies a vector's type and target between the domain and record forms.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.Vector;
import com.quabelor.messaging.schema.scheduling.v1.VectorType;
import com.quabelor.scheduler.shared.domain.common.VectorDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper between {@link VectorDO} and the scheduling {@link Vector} record; the
 * enum constants are matched by name.
 */
@Immutable
@ThreadSafe
final class VectorMapper {

    private VectorMapper() {
    }

    static Vector fromSchedulingDomain(@NotNull final VectorDO vector) {
        // valueOf throws IllegalArgumentException when the domain type has no constant of the same
        // name in VectorType.
        return Vector.newBuilder()
                .setVectorType(VectorType.valueOf(vector.getVectorType().name()))
                .setTarget(vector.getTarget())
                .build();
    }

    static VectorDO toSchedulingDomain(@NotNull final Vector vector) {
        // The same holds in this direction; the target, a CharSequence in the record, becomes a
        // String.
        return new VectorDO(VectorDO.VectorTypeDO.valueOf(vector.getVectorType().name()), vector.getTarget().toString());
    }
}
