package com.mitebex.apex.services.reportstatus.audit;

import lombok.Getter;
import lombok.Setter;

/** A device as a callback reports it, with the person who owns it. */
@Getter
@Setter
public class DeviceReference extends RecipientReference {

    private static final long serialVersionUID = 1L;

    private String deviceType;
    private String name;
    private String deviceId;
    private PersonReference owner;

    public DeviceReference() {
        // The type is fixed to DEVICE and cannot change later, since the base field is final.
        super(RecipientType.DEVICE);
    }
}
