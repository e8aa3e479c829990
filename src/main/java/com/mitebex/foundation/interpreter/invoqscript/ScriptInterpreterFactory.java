package com.mitebex.foundation.interpreter.invoqscript;

/** What the script interpreters of a node are made with: among others, the store of shared script objects. */
public class ScriptInterpreterFactory {

    private final ScriptObjectManualService objectManualService;

    /**
     * Handed in once and never replaced.
     */
    public ScriptInterpreterFactory(ScriptObjectManualService objectManualService) {
        this.objectManualService = objectManualService;
    }

    public ScriptObjectManualService getObjectManualService() {
        return objectManualService;
    }
}
