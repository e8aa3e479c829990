package com.mitebex.foundation.interpreter.invoqscript.persistance;

import java.io.Serializable;

/** The key of a stored script object: the key it is shared under and its name. */
public class ScriptObjectId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String objectKey;
    private final String objectName;

    public ScriptObjectId(String objectKey, String objectName) {
        this.objectKey = objectKey;
        this.objectName = objectName;
    }
}
