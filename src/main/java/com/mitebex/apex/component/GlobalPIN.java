package com.mitebex.apex.component;

/**
 * The PIN that identifies a device on a shared phone number; its text form is the PIN.
 */
public class GlobalPIN {
    /**
     * Starts empty, so toString returns null only if setPin was given null.
     */
    private String pin = "";

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public String toString() {
        return pin;
    }
}
