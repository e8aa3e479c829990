-- Security audits, password resets, web service users and trial registrations
-- Deleting an organization removes its web service users first; its audits and password resets go with it here,
-- and its trial registration stays, no longer linked, as the record that a trial company was deleted.
CREATE TABLE security_audits (
    security_audit_id BIGINT PRIMARY KEY,
    audit_username VARCHAR(255),
    security_audit_type VARCHAR(40),
    org_id BIGINT REFERENCES orgs ON DELETE CASCADE,
    audit_message VARCHAR(1000),
    person_id BIGINT NOT NULL DEFAULT 0,
    audit_result VARCHAR(40),
    sudo_username VARCHAR(255),
    audit_time TIMESTAMP NOT NULL
);

CREATE INDEX security_audits_user_time ON security_audits (org_id, audit_username, audit_time);
CREATE INDEX security_audits_time ON security_audits (audit_time);

CREATE TABLE password_resets (
    password_reset_id BIGINT PRIMARY KEY,
    person_id BIGINT NOT NULL,
    org_id BIGINT NOT NULL REFERENCES orgs ON DELETE CASCADE,
    request_token VARCHAR(64) NOT NULL UNIQUE,
    sms_token VARCHAR(16) NOT NULL UNIQUE,
    request_token_expiry TIMESTAMP NOT NULL,
    sms_token_expiry TIMESTAMP NOT NULL
);

CREATE INDEX password_resets_person ON password_resets (person_id, org_id);

CREATE TABLE web_service_users (
    web_service_user_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    name VARCHAR(100) NOT NULL,
    credential VARCHAR(255),
    credential_salt VARCHAR(255),
    bcrypt_cred VARCHAR(255)
);

CREATE UNIQUE INDEX web_service_users_name ON web_service_users (org_id, lower(name));

-- person_id and stage are read by PersonDAOImpl's SQL (isPersonRegisteredForTrial)
CREATE TABLE registration_trial (
    registration_trial_id BIGINT PRIMARY KEY,
    org_id BIGINT REFERENCES orgs ON DELETE SET NULL,
    person_id BIGINT,
    stage VARCHAR(40)
);
