package com.mitebex.apex.model.engines.requestcreatorhelpers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * What one HTTP request to a provider is made with: the provider account's credentials and the
 * request parameters, whose values may hold $(key) tokens.
 */
public class CommonHttpRequestContext {

    private final String username;
    private final String password;
    /**
     * Kept in the order added; parameters with the same name are all kept.
     */
    private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    public CommonHttpRequestContext(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void addParameters(List<NameValuePair> params) {
        // Appends and never replaces; a null list throws NullPointerException.
        parameters.addAll(params);
    }

    public List<NameValuePair> getParameters() {
        // The live list, so changes made through it change this context.
        return parameters;
    }
}
