/*
 * Mutable holder for one script's name, type and code, filled through its setters; no value is
 * checked, so each may be null until set.
 */
package com.mitebex.apex.model.scripts.invoqscript;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptType;

public class ScriptImpl implements Script {
    private String name;
    private ScriptType type;
    private String code;

    @Override
    public String getName() {
        // ScriptPackageVersionImpl.getScript never matches a script whose name is still null.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ScriptType getType() {
        return type;
    }

    public void setType(ScriptType type) {
        this.type = type;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
