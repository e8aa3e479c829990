package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

/** The script object holding an event's variables, shared by the scripts of the event's process. */
public class EventScriptObject extends ScriptObject {

    /**
     * Keep this unchanged while stored or sent instances must still deserialize; changing it
     * rejects them.
     */
    private static final long serialVersionUID = 1L;
}
