/*
 * Persisted name, description and value tied to one event domain through a plain reference. Every
 * setter stores its argument as given, without checks or trimming.
 */
package com.mitebex.apex.model;

/** A named value (property) of an event domain. */
public class EventDomainConstantImpl extends AlarmPointModelObject implements EventDomainConstant {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String value;
    private EventDomain eventDomain;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public EventDomain getEventDomain() {
        return eventDomain;
    }

    @Override
    public void setEventDomain(EventDomain eventDomain) {
        this.eventDomain = eventDomain;
    }

    /**
     * Equality of saved constants rests on the id and this class alone, so two constants with the
     * same name but different ids are unequal.
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventDomainConstantImpl.class;
    }
}
