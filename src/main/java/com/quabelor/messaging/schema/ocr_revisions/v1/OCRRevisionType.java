/*
 * Five revision kinds, one per subclass, stored in the base's type field.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

public enum OCRRevisionType {
    GroupRevision,
    ShiftRevision,
    ShiftMemberRevision,
    OCRConfigRevision,
    TemporaryAbsenceRevision
}
