/*
 * Builds the person shown in user lists and reports: the constructor is private, so a Builder is
 * the only way to make one. Each with-method sets one field on the single instance the builder
 * holds and returns the builder, so calls chain in any order and a field not set stays null, or
 * false for externallyOwned. Of the fields, only userId can be read back here.
 */
package com.quabelor.reb.client.user;

/**
 * A person as user lists and reports show it, built with {@link Builder}.
 */
public class PersonDTO {

    private Long id;
    private String uuid;
    private String userId;
    private String firstName;
    private String lastName;
    private String status;
    private String site;
    private String timeZoneName;
    private String languageName;
    private String lastLogin;
    private boolean externallyOwned;

    /**
     * Private so that callers go through Builder rather than setting fields one by one.
     */
    private PersonDTO() {
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {

        /**
         * Created with the builder, and written to by every with-method on it.
         */
        private final PersonDTO dto = new PersonDTO();

        public Builder withId(Long id) {
            dto.id = id;
            return this;
        }

        public Builder withUuid(String uuid) {
            dto.uuid = uuid;
            return this;
        }

        public Builder withUserId(String userId) {
            dto.userId = userId;
            return this;
        }

        public Builder withFirstName(String firstName) {
            dto.firstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            dto.lastName = lastName;
            return this;
        }

        public Builder withStatus(String status) {
            dto.status = status;
            return this;
        }

        public Builder withSite(String site) {
            dto.site = site;
            return this;
        }

        public Builder withTimeZoneName(String timeZoneName) {
            dto.timeZoneName = timeZoneName;
            return this;
        }

        public Builder withLanguageName(String languageName) {
            dto.languageName = languageName;
            return this;
        }

        /** The last login, formatted in the person's time zone. */
        public Builder withLastLogin(String lastLogin) {
            dto.lastLogin = lastLogin;
            return this;
        }

        public Builder isExternallyOwned(boolean externallyOwned) {
            dto.externallyOwned = externallyOwned;
            return this;
        }

        /**
         * Returns the same instance the builder filled, not a copy, so a with-call made after
         * build still changes the built person, and a second build returns that same object.
         */
        public PersonDTO build() {
            return dto;
        }
    }
}
