package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A delivery service provider for users' devices, and the protocol providers it delivers
 * through.
 */
public class UserServiceProvider extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    /** Names of the protocol providers it delivers through. */
    private Set<String> protocolProviders = new HashSet<String>();

    /** Whether it has any protocol provider to deliver through. */
    public boolean hasProtocolProviders() {
        // A null set and an empty set both mean no protocol provider. Because it is a HashSet,
        // each name is held once.
        return protocolProviders != null && !protocolProviders.isEmpty();
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return UserServiceProvider.class;
    }
}
