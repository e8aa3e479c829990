package com.mitebex.apex.component;

/** The kind of node component (device engine) a message came through. */
public enum ComponentType {
    /** The text-message engine, which takes replies from phones. */
    SMS;

    /** Whether replies received through the component may be simple (numbered) SMS responses. */
    public static boolean allowSimpleSMS(ComponentType componentType) {
        // Only SMS qualifies, and a null component type gives false.
        return componentType == SMS;
    }
}
