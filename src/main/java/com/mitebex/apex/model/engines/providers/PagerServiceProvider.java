package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A paging service provider; a PIN longer than its maximum PIN length is cut to fit.
 */
public class PagerServiceProvider extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    /** 0 when the provider takes PINs of any length. */
    private int maxPINLength;

    public boolean isMaxPINLengthSet() {
        // A negative value counts as unset, just like 0.
        return maxPINLength > 0;
    }

    public int getMaxPINLength() {
        return maxPINLength;
    }

    public void setMaxPINLength(int maxPINLength) {
        // There is no range check, so 0 or any negative value turns the limit off.
        this.maxPINLength = maxPINLength;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return PagerServiceProvider.class;
    }
}
