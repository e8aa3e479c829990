package com.mitebex.apex.model;

/**
 * A user that signs in to the web services of an organization rather than to its screens.
 */
public interface WebServiceUser
{
}
