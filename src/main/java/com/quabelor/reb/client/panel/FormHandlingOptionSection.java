package com.quabelor.reb.client.panel;

/** The section of a message panel's form that sets how its messages are handled (expiry, device rest ...). */
public class FormHandlingOptionSection {
}
