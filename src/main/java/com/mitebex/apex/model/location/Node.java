package com.mitebex.apex.model.location;

/** A server node of the deployment, on which an event runs. */
public interface Node {

    String getName();
}
