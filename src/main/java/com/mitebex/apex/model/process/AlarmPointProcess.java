package com.mitebex.apex.model.process;

import java.util.Set;

/** A script process run for an event. */
public interface AlarmPointProcess {

    /** The keys of the script objects the process shares with the event's other scripts. */
    Set<String> getSharedScriptObjectKeys();
}
