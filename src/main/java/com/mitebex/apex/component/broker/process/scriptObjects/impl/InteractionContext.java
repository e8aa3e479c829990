package com.mitebex.apex.component.broker.process.scriptObjects.impl;

/** The context a notification's interaction runs in: the process and script objects of its event. */
public class InteractionContext {
}
