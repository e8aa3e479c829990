/*
 * Serializable wrapper of a person for favourites lists; its equality and hash follow the wrapped
 * person's own equals and hashCode.
 */
package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A person in another person's favourites list; equal when it names the same person.
 */
public class FavouritePerson implements Serializable {
    private static final long serialVersionUID = 1L;

    private Person person;

    public FavouritePerson() {
    }

    public FavouritePerson(Person person) {
        this.person = person;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers without a person are equal, and Objects.hashCode gives them hash 0, so a
        // set holds at most one of them.
        return obj instanceof FavouritePerson && Objects.equals(person, ((FavouritePerson) obj).person);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(person);
    }
}
