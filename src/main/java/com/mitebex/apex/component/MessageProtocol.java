package com.mitebex.apex.component;

/** The protocol a device engine delivers live notifications with, for those it queries the state of. */
public enum MessageProtocol {
}
