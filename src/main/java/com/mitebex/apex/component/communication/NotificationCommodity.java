package com.mitebex.apex.component.communication;

import java.util.ArrayList;

/** The content a notification shows on one type of device: data fields like an event's. */
public class NotificationCommodity extends EventCommodity {

    private static final long serialVersionUID = 1L;

    /** A copy whose fields can be changed without changing this content. */
    @Override
    public NotificationCommodity clone() {
        NotificationCommodity copy = new NotificationCommodity();
        copy.setEvent(getEvent());
        for (CommodityField field : getData().values()) {
            // Each value list is copied, so edits to the copy, filterStringData included, leave
            // this content unchanged. The event itself is shared, not copied.
            copy.addData(field.getName(), new ArrayList<String>(field.getValues()));
        }
        return copy;
    }
}
