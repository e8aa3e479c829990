-- PostgreSQL schema of the server: the tables of the Hibernate mappings under resources/hibernate and those the
-- DAOs' own SQL names. Loaded into an empty database: psql -d apex -f schema.sql

CREATE SEQUENCE hibernate_sequence START 100;

-- Organization group
CREATE TABLE org_password_policies (
    org_password_policy_id BIGINT PRIMARY KEY,
    expiry_period BIGINT NOT NULL DEFAULT 0,
    lockout_duration BIGINT NOT NULL DEFAULT 30,
    lockout_threshold INTEGER NOT NULL DEFAULT 0,
    lockout_reset INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE orgs (
    org_id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    temporary_name VARCHAR(255),
    description VARCHAR(255),
    hostname_prefix VARCHAR(255),
    temporary_hostname_prefix VARCHAR(255),
    customer_id UUID,
    idp_entity_id VARCHAR(255),
    is_default BOOLEAN NOT NULL DEFAULT FALSE,
    audit_enabled BOOLEAN NOT NULL DEFAULT TRUE,
    sso_allowed BOOLEAN NOT NULL DEFAULT FALSE,
    saml_enabled BOOLEAN NOT NULL DEFAULT FALSE,
    call_in_script VARCHAR(255),
    email_sender_display_name VARCHAR(255),
    status VARCHAR(40) NOT NULL,
    when_created TIMESTAMP,
    org_password_policy_id BIGINT REFERENCES org_password_policies
);

CREATE TABLE org_quotas (
    org_quota_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    quota_type VARCHAR(40) NOT NULL,
    quota_value INTEGER
);

CREATE TABLE countries (
    country_id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    country_code VARCHAR(10),
    dialing_code VARCHAR(10)
);

CREATE TABLE org_countries (
    org_id BIGINT NOT NULL REFERENCES orgs,
    country_id BIGINT NOT NULL REFERENCES countries,
    PRIMARY KEY (org_id, country_id)
);

-- The device types the organization allows
CREATE TABLE org_dvc_types (
    org_id BIGINT NOT NULL REFERENCES orgs,
    dvc_type VARCHAR(50) NOT NULL,
    PRIMARY KEY (org_id, dvc_type)
);

CREATE TABLE languages (
    language_id BIGINT PRIMARY KEY,
    name VARCHAR(255)
);

CREATE TABLE org_languages (
    org_language_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    name VARCHAR(255),
    code VARCHAR(20),
    language_id BIGINT REFERENCES languages
);

CREATE TABLE time_zones (
    time_zone_id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE org_time_zones (
    org_time_zone_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    name VARCHAR(255),
    time_zone_id BIGINT REFERENCES time_zones
);

CREATE TABLE sites (
    site_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    name VARCHAR(255) NOT NULL,
    country_id BIGINT REFERENCES countries,
    org_language_id BIGINT REFERENCES org_languages,
    org_time_zone_id BIGINT REFERENCES org_time_zones,
    status VARCHAR(40)
);

CREATE TABLE org_dvc_names (
    org_dvc_name_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    name VARCHAR(255) NOT NULL,
    descrion VARCHAR(255),
    dvc_type VARCHAR(40)
);

CREATE TABLE cust_attr_categories (
    cust_attr_category_id BIGINT PRIMARY KEY,
    org_id BIGINT REFERENCES orgs,
    name VARCHAR(255)
);

-- Person, recipient and credential group
CREATE TABLE recipients (
    recipient_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    recipient_cat VARCHAR(40) NOT NULL,
    deleted_id BIGINT NOT NULL DEFAULT -1,
    target_name VARCHAR(255),
    target_name_lower VARCHAR(255),
    sub_target_name VARCHAR(255),
    uuid UUID,
    org_uuid UUID,
    org_dvc_name_id BIGINT REFERENCES org_dvc_names,
    when_updated TIMESTAMP DEFAULT now()
);

CREATE TABLE web_credentials (
    web_credential_id BIGINT PRIMARY KEY,
    cred_type VARCHAR(20) NOT NULL,
    person_id BIGINT,
    org_id BIGINT REFERENCES orgs,
    name VARCHAR(255),
    name_lower VARCHAR(255),
    credential VARCHAR(255),
    bcrypt_cred VARCHAR(255),
    credential_salt VARCHAR(255),
    last_change_time TIMESTAMP
);

CREATE TABLE persons (
    person_id BIGINT PRIMARY KEY REFERENCES recipients,
    first_name VARCHAR(255),
    last_name VARCHAR(255),
    external_key VARCHAR(255),
    status VARCHAR(20),
    externally_owned BOOLEAN NOT NULL DEFAULT FALSE,
    created_date TIMESTAMP,
    last_login TIMESTAMP,
    lock_out_time TIMESTAMP,
    lock_out_counter INTEGER NOT NULL DEFAULT 0,
    site_id BIGINT REFERENCES sites,
    org_language_id BIGINT REFERENCES org_languages,
    org_time_zone_id BIGINT REFERENCES org_time_zones,
    web_credential_id BIGINT UNIQUE REFERENCES web_credentials,
    deleted_id BIGINT NOT NULL DEFAULT -1
);

CREATE TABLE role (
    role_id BIGINT PRIMARY KEY,
    org_id BIGINT REFERENCES orgs,
    name VARCHAR(255)
);

CREATE TABLE org_func (
    org_func_id BIGINT PRIMARY KEY,
    org_id BIGINT REFERENCES orgs,
    name VARCHAR(255)
);

CREATE TABLE role_func (
    role_id BIGINT NOT NULL REFERENCES role,
    org_func_id BIGINT NOT NULL REFERENCES org_func,
    PRIMARY KEY (role_id, org_func_id)
);

CREATE TABLE persons_func (
    person_id BIGINT NOT NULL REFERENCES persons,
    func_id BIGINT NOT NULL REFERENCES role,
    PRIMARY KEY (person_id, func_id)
);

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

-- Voice messages, signals, disconnected agents and database maintenance
-- Voice messages (VoiceMessageImpl). No foreign key to orgs: deleting an organization leaves its voice messages,
-- and VoiceMessageDAOImpl.deleteExpired removes those whose scenario, event or recording reference is gone.
CREATE TABLE voice_msgs (
    voice_msg_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL,
    phrase VARCHAR(255) NOT NULL,
    domain VARCHAR(255),
    depend_type VARCHAR(40) NOT NULL,
    depend_id BIGINT NOT NULL,
    when_created TIMESTAMP DEFAULT now()
);

CREATE INDEX voice_msgs_phrase ON voice_msgs (phrase);

-- What deleteExpired checks voice messages against: scenarios, the recorded phrases of application scenarios
-- and response choices (the recordings it removes once no message uses them are in the resource section below)
CREATE TABLE scens (
    scen_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL,
    deleted_id BIGINT NOT NULL DEFAULT -1
);

CREATE TABLE reb_scenario_property_value (
    reb_scenario_property_value_id BIGINT PRIMARY KEY,
    rec_phrase VARCHAR(255)
);

CREATE TABLE response_choices (
    response_choice_id BIGINT PRIMARY KEY,
    rec_phrase VARCHAR(255)
);

-- Runtime data (events, their audit events, the outbound integration queue, conferences, response statistics)
-- and the archives that DatabaseManagementDAOImpl moves expired events and audit events into
CREATE TABLE evs (
    ev_id BIGINT PRIMARY KEY,
    company_id BIGINT,
    conference_id BIGINT,
    status VARCHAR(40),
    when_created TIMESTAMP DEFAULT now()
);

CREATE TABLE evs_arc (LIKE evs INCLUDING ALL);

CREATE TABLE audit_evs_all (
    audit_ev_id BIGINT PRIMARY KEY,
    ev_id BIGINT,
    when_created TIMESTAMP DEFAULT now()
);

CREATE TABLE audit_evs_all_arc (LIKE audit_evs_all INCLUDING ALL);

CREATE TABLE apia_outbound_queue (
    apxml_id BIGINT PRIMARY KEY,
    when_created TIMESTAMP DEFAULT now()
);

CREATE TABLE conferences (
    id BIGINT PRIMARY KEY,
    status VARCHAR(40),
    when_created TIMESTAMP DEFAULT now()
);

CREATE TABLE recip_resp_stats (
    recip_resp_stat_id BIGINT PRIMARY KEY,
    when_created TIMESTAMP DEFAULT now()
);

-- The archive tables that are archived into and purged (auto_purge), and the revision tables that are purged
CREATE TABLE meta_arc_tables (
    parent_table VARCHAR(63) NOT NULL,
    table_name VARCHAR(63) PRIMARY KEY,
    primary_key VARCHAR(63) NOT NULL,
    auto_purge BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE meta_rev_tables (
    parent_table VARCHAR(63) NOT NULL,
    table_name VARCHAR(63) PRIMARY KEY,
    primary_key VARCHAR(63) NOT NULL
);

INSERT INTO meta_arc_tables (parent_table, table_name, primary_key) VALUES
    ('evs', 'evs_arc', 'ev_id'),
    ('audit_evs_all', 'audit_evs_all_arc', 'audit_ev_id');

-- Archives in one call the audit events left without an event (none, or one no longer in evs, as once the events
-- are archived); returns how many were archived
CREATE FUNCTION xmpurge_archive_audit_evs() RETURNS INTEGER AS $$
DECLARE
    archived INTEGER;
BEGIN
    WITH orphans AS (
        DELETE FROM audit_evs_all ae
        WHERE ae.ev_id IS NULL OR NOT EXISTS (SELECT 1 FROM evs e WHERE e.ev_id = ae.ev_id)
        RETURNING ae.*)
    INSERT INTO audit_evs_all_arc SELECT * FROM orphans;
    GET DIAGNOSTICS archived = ROW_COUNT;
    RETURN archived;
END $$ LANGUAGE plpgsql;

-- Each purges, in one statement, the archive or revision table it is given; the caller gives no expiry time, so all
-- of the table's rows go. Each returns how many rows were purged.
CREATE FUNCTION xmpurge_arc(purged_table TEXT) RETURNS INTEGER AS $$
DECLARE
    purged INTEGER;
BEGIN
    EXECUTE format('DELETE FROM %I', purged_table);
    GET DIAGNOSTICS purged = ROW_COUNT;
    RETURN purged;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION xmpurge_rev(purged_table TEXT) RETURNS INTEGER AS $$
BEGIN
    RETURN xmpurge_arc(purged_table);
END $$ LANGUAGE plpgsql;

-- Clears all runtime data when called with 'Y' (DatabaseManagementDAOImpl.clearAllRuntime); the tables are not
-- partitioned, so nothing else is done
CREATE FUNCTION repartition(clear_runtime TEXT) RETURNS VOID AS $$
BEGIN
    IF clear_runtime = 'Y' THEN
        DELETE FROM audit_evs_all;
        DELETE FROM evs;
        DELETE FROM apia_outbound_queue;
    END IF;
END $$ LANGUAGE plpgsql;

-- Signals and the trigger suppressions of their root requests
CREATE TABLE signals (
    signal_id UUID PRIMARY KEY,
    received_at TIMESTAMP NOT NULL DEFAULT now()
);

CREATE TABLE trigger_suppressions (
    trigger_suppression_id BIGINT PRIMARY KEY,
    root_request_uuid UUID NOT NULL
);

-- Agents, the monitors told when one stays disconnected, and the organization's agent notification form: the
-- message panel of its system application 'quabeLor Agent Notifications' (the panel's uuid is read as a plain
-- string, so it is text here)
CREATE TABLE xagents (
    uuid UUID PRIMARY KEY,
    friendly_name VARCHAR(255),
    ipaddress VARCHAR(64) NOT NULL,
    org_id BIGINT NOT NULL,
    disconnected_time TIMESTAMP,
    disconnected_notification_time TIMESTAMP
);

CREATE TABLE xagents_monitors (
    xagent_uuid UUID NOT NULL REFERENCES xagents ON DELETE CASCADE,
    recipient_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (xagent_uuid, recipient_id)
);

CREATE TABLE application (
    application_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL,
    name VARCHAR(255) NOT NULL,
    type VARCHAR(40) NOT NULL
);

CREATE TABLE message_panel (
    message_panel_id BIGINT PRIMARY KEY,
    uuid VARCHAR(36) NOT NULL,
    application_id BIGINT NOT NULL REFERENCES application,
    presentation_id BIGINT
);

-- Person group: phone credentials, supervisors, permissions and grants of the administrative groups, members
CREATE TABLE phone_credentials (
    phone_credential_id BIGINT PRIMARY KEY,
    person_id BIGINT,
    name VARCHAR(255),
    credential VARCHAR(255),
    bcrypt_cred VARCHAR(255),
    credential_salt VARCHAR(255),
    last_change_time TIMESTAMP
);

ALTER TABLE persons ADD COLUMN phone_credential_id BIGINT UNIQUE REFERENCES phone_credentials;

CREATE TABLE person_sups (
    person_id BIGINT NOT NULL REFERENCES persons,
    sup_id BIGINT NOT NULL REFERENCES persons,
    PRIMARY KEY (person_id, sup_id)
);

-- A person's permissions: those of the functions (org_func) of the person's administrative groups (role)
CREATE TABLE perms (
    perm_id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE org_func_perms (
    org_func_id BIGINT NOT NULL REFERENCES org_func,
    perm_id BIGINT NOT NULL REFERENCES perms,
    PRIMARY KEY (org_func_id, perm_id)
);

-- What the members of one administrative group may do to the members of another; PersonDAOImpl's SQL
-- takes 2 and 4 for view or edit and 3 for delete
CREATE TABLE role_perms (
    role_perm_id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

INSERT INTO role_perms (role_perm_id, name) VALUES
    (1, 'Use Person'), (2, 'View Person'), (3, 'Delete Person'), (4, 'Edit Person'), (5, 'Manage Subscriptions');

CREATE TABLE role_perm_grants (
    src_role_id BIGINT NOT NULL REFERENCES role,
    target_role_id BIGINT NOT NULL REFERENCES role,
    role_perm_id BIGINT NOT NULL REFERENCES role_perms,
    PRIMARY KEY (src_role_id, target_role_id, role_perm_id)
);


-- Team, group, coverage and rotation group: teams (TM) and groups (GRP) are recipients; a team's members,
-- escalation delays and rotation flags keep their order; a group's shifts (GRP_TF) hold their date rules and ranges.
CREATE TABLE grp (
    grp_id BIGINT PRIMARY KEY REFERENCES recipients,
    descrion VARCHAR(255),
    external_key VARCHAR(255),
    all_roles_observe BOOLEAN NOT NULL DEFAULT TRUE,
    org_time_zone_id BIGINT REFERENCES org_time_zones,
    allow_duplicates BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE grp_sups (
    grp_id BIGINT NOT NULL REFERENCES grp ON DELETE CASCADE,
    person_id BIGINT NOT NULL REFERENCES persons,
    PRIMARY KEY (grp_id, person_id)
);

CREATE TABLE grp_observers (
    grp_id BIGINT NOT NULL REFERENCES grp ON DELETE CASCADE,
    role_id BIGINT NOT NULL REFERENCES role,
    PRIMARY KEY (grp_id, role_id)
);

-- tm.deleted_id follows the team's recipients row (trigger below), as the DAOs' native SQL reads it there.
CREATE TABLE tm (
    tm_id BIGINT PRIMARY KEY
);

ALTER TABLE tm
    ADD FOREIGN KEY (tm_id) REFERENCES recipients,
    ADD COLUMN grp_id BIGINT REFERENCES grp,
    ADD COLUMN deleted_id BIGINT NOT NULL DEFAULT -1,
    ADD COLUMN descrion VARCHAR(255),
    ADD COLUMN external_key VARCHAR(255),
    ADD COLUMN tm_type VARCHAR(40) NOT NULL,
    ADD COLUMN use_emergency_dvc BOOLEAN NOT NULL DEFAULT TRUE,
    ADD COLUMN escalated BOOLEAN NOT NULL DEFAULT FALSE,
    ADD COLUMN visible BOOLEAN NOT NULL DEFAULT TRUE,
    ADD COLUMN last_contacted INTEGER NOT NULL DEFAULT -1,
    ADD COLUMN web_updated BIGINT,
    ADD COLUMN rotation_interval_value INTEGER,
    ADD COLUMN rotation_interval_units VARCHAR(20),
    ADD COLUMN rotation_direction VARCHAR(20),
    ADD COLUMN rotation_grp_tf_id BIGINT,
    ADD COLUMN rotation_start TIMESTAMP,
    ADD COLUMN last_rotated TIMESTAMP,
    ADD COLUMN next_rotation TIMESTAMP,
    ADD COLUMN shift_rotation_version UUID;

CREATE INDEX tm_grp ON tm (grp_id);

CREATE FUNCTION tm_deleted_id() RETURNS trigger AS $$
BEGIN
    UPDATE tm SET deleted_id = NEW.deleted_id WHERE tm_id = NEW.recipient_id;
    RETURN NEW;
END
$$ LANGUAGE plpgsql;

CREATE TRIGGER recipients_tm_deleted_id AFTER UPDATE OF deleted_id ON recipients
    FOR EACH ROW WHEN (NEW.recipient_cat = 'TEAM') EXECUTE FUNCTION tm_deleted_id();

-- when_updated tells when a recipient last changed, as the purges of deleted teams and groups read it
CREATE FUNCTION recipients_when_updated() RETURNS trigger AS $$
BEGIN
    NEW.when_updated = now();
    RETURN NEW;
END
$$ LANGUAGE plpgsql;

CREATE TRIGGER recipients_when_updated BEFORE UPDATE ON recipients
    FOR EACH ROW EXECUTE FUNCTION recipients_when_updated();

-- A purged recipient leaves the teams it was a member of
CREATE TABLE IF NOT EXISTS tm_mbrships (
    tm_id BIGINT NOT NULL,
    recipient_id BIGINT NOT NULL
);

-- The recipients reached from the given ones through the teams of groups (tm.grp_id) and teams, nested groups
-- and teams included; person_deleted tells a deleted person and is null for other recipients
CREATE FUNCTION retrieve_members(recipient_ids BIGINT[])
    RETURNS TABLE (recipient_id BIGINT, recipient_cat VARCHAR, person_deleted BOOLEAN, name VARCHAR)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY
    WITH RECURSIVE members (member_id) AS (
        SELECT m.recipient_id
        FROM tm JOIN tm_mbrships m ON m.tm_id = tm.tm_id
        WHERE tm.deleted_id = -1 AND (tm.grp_id = ANY (recipient_ids) OR tm.tm_id = ANY (recipient_ids))
      UNION
        SELECT m.recipient_id
        FROM members
          JOIN tm ON (tm.grp_id = members.member_id OR tm.tm_id = members.member_id) AND tm.deleted_id = -1
          JOIN tm_mbrships m ON m.tm_id = tm.tm_id
    )
    SELECT r.recipient_id, r.recipient_cat, CASE WHEN r.recipient_cat = 'PERSON' THEN r.deleted_id <> -1 END, r.target_name
    FROM members JOIN recipients r ON r.recipient_id = members.member_id;
END
$$;

-- Device group: devices, their details by kind, timeframes and rules, standard device names, service
-- providers. A device is a recipients row of category DEVICE with its dvc row (person_id: the owner); dvc.deleted_id
-- repeats the recipient's deletion mark for the SQL that reads dvc alone. Devices go with their recipient rows.
ALTER TABLE orgs ADD COLUMN short_code_compliance BOOLEAN NOT NULL DEFAULT FALSE;

CREATE TABLE std_dvc_names (
    std_dvc_name_id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    dvc_type VARCHAR(40) NOT NULL,
    descrion VARCHAR(255)
);

ALTER TABLE org_dvc_names ADD COLUMN std_dvc_name_id BIGINT REFERENCES std_dvc_names;

CREATE TABLE user_service_providers (
    user_service_provider_id BIGINT PRIMARY KEY
);

CREATE TABLE user_service_provider_protocols (
    user_service_provider_id BIGINT NOT NULL REFERENCES user_service_providers ON DELETE CASCADE,
    protocol_provider VARCHAR(255) NOT NULL,
    PRIMARY KEY (user_service_provider_id, protocol_provider)
);

CREATE TABLE org_user_service_providers (
    org_user_service_provider_id BIGINT PRIMARY KEY,
    org_id BIGINT REFERENCES orgs ON DELETE CASCADE,
    user_service_provider_id BIGINT REFERENCES user_service_providers,
    name VARCHAR(255),
    dvc_type VARCHAR(40),
    for_system_use CHAR(1) NOT NULL DEFAULT 'N',
    is_deleted BOOLEAN NOT NULL DEFAULT FALSE
);

-- The provider of id 1 that DeviceServiceImpl gives every device it creates until a real one is set
INSERT INTO org_user_service_providers (org_user_service_provider_id, name) VALUES (1, 'Default');

CREATE TABLE dvc (
    dvc_id BIGINT PRIMARY KEY REFERENCES recipients ON DELETE CASCADE,
    person_id BIGINT REFERENCES recipients ON DELETE CASCADE,
    deleted_id BIGINT NOT NULL DEFAULT -1,
    status VARCHAR(20),
    test_status VARCHAR(20),
    dvc_type VARCHAR(40) NOT NULL,
    descrion VARCHAR(255),
    details VARCHAR(255),
    org_user_service_provider_id BIGINT REFERENCES org_user_service_providers,
    is_emergency CHAR(1) NOT NULL DEFAULT 'N',
    priority_threshold VARCHAR(20),
    sequence INTEGER NOT NULL DEFAULT -1,
    delay INTEGER,
    validation_code INTEGER,
    web_updated BIGINT,
    lock_24x7 BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE INDEX dvc_person ON dvc (person_id);

CREATE TABLE txt_phone_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    country_code VARCHAR(10),
    pin VARCHAR(40)
);

CREATE TABLE num_page_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    country_code VARCHAR(10),
    area_code VARCHAR(20),
    phone_num VARCHAR(40),
    pin VARCHAR(40)
);

CREATE TABLE voc_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    country_code VARCHAR(10),
    area_code VARCHAR(20),
    phone_num VARCHAR(40),
    extension VARCHAR(20)
);

CREATE TABLE voice_ivr_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    country_code VARCHAR(10),
    area_code VARCHAR(20),
    phone_num VARCHAR(40),
    extension VARCHAR(20)
);

CREATE TABLE fax_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    country_code VARCHAR(10),
    fax_num VARCHAR(40)
);

CREATE TABLE apple_push_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    apn_token VARCHAR(255),
    alert_sound VARCHAR(255),
    sound_status VARCHAR(20),
    sound_threshold VARCHAR(20),
    account_id VARCHAR(255),
    externally_owned BOOLEAN NOT NULL DEFAULT FALSE,
    last_update TIMESTAMP NOT NULL DEFAULT now()
);

CREATE TABLE gcm_push_dvc_dtl (
    dvc_id BIGINT PRIMARY KEY REFERENCES dvc ON DELETE CASCADE,
    registration_id VARCHAR(255),
    account_id VARCHAR(255),
    externally_owned BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE dvc_tf (
    dvc_tf_id BIGINT PRIMARY KEY,
    dvc_id BIGINT NOT NULL UNIQUE REFERENCES dvc ON DELETE CASCADE,
    name VARCHAR(255),
    time_zone_id BIGINT REFERENCES time_zones
);

CREATE TABLE dvc_tf_rules (
    dvc_tf_rule_id BIGINT PRIMARY KEY,
    dvc_tf_id BIGINT NOT NULL REFERENCES dvc_tf ON DELETE CASCADE,
    descrion VARCHAR(255),
    is_visible BOOLEAN NOT NULL DEFAULT TRUE,
    exclude_holidays BOOLEAN NOT NULL DEFAULT FALSE,
    time_zone_id BIGINT REFERENCES time_zones,
    initial_start_date TIMESTAMP,
    initial_end_date TIMESTAMP,
    time_zone_name VARCHAR(255),
    frequency_unit INTEGER NOT NULL,
    repeat_interval INTEGER NOT NULL,
    until_date TIMESTAMP
);

CREATE TABLE dvc_tf_rule_days (
    dvc_tf_rule_id BIGINT NOT NULL REFERENCES dvc_tf_rules ON DELETE CASCADE,
    idx INTEGER NOT NULL,
    day_of_week INTEGER,
    PRIMARY KEY (dvc_tf_rule_id, idx)
);

-- Links of enhanced messages to their recipients, dropped when a recipient is deleted (the messages have no table yet;
-- also named by the person and team purges)
CREATE TABLE IF NOT EXISTS enh_msg_recipients (
    enh_msg_id BIGINT NOT NULL,
    recipient_id BIGINT NOT NULL,
    PRIMARY KEY (enh_msg_id, recipient_id)
);

-- Resource sets and recordings
-- One resource set per ResourceSetType; a recording (ResourceItemDetailImpl) is stored in the set of its language, its
-- content a large object that the recording populator checksums with lo_md5. An organization's recordings carry its
-- id and their category, the populator's system recordings neither. A replaced recording is marked deleted (deleted_id
-- is then its own id) until ResourceService.deleteExpiredResources removes it and its large object.
CREATE TABLE resource_sets (
    resource_set_id BIGINT PRIMARY KEY,
    type VARCHAR(40) NOT NULL UNIQUE
);

INSERT INTO resource_sets (resource_set_id, type)
    SELECT nextval('hibernate_sequence'), type FROM unnest(ARRAY['IMAGE', 'ENGLISH', 'FRENCH', 'GERMAN', 'SPANISH',
        'ITALIAN', 'PORTUGUESE', 'DUTCH', 'JAPANESE', 'CHINESE', 'KOREAN']) AS type;

CREATE TABLE resource_item_details (
    resource_item_detail_id BIGINT PRIMARY KEY,
    org_id BIGINT,
    category VARCHAR(255),
    recording_phrase VARCHAR(255),
    resource_item_type VARCHAR(40) NOT NULL,
    is_transient CHAR(1) NOT NULL DEFAULT 'N',
    resource_set_id BIGINT NOT NULL REFERENCES resource_sets,
    content OID,
    deleted_id BIGINT NOT NULL DEFAULT -1
);

CREATE INDEX resource_item_details_phrase ON resource_item_details (recording_phrase);

ALTER TABLE tm_mbrships
    ADD COLUMN tm_mbrship_id BIGINT PRIMARY KEY DEFAULT nextval('hibernate_sequence'),
    ADD COLUMN mbr_order INTEGER,
    ADD FOREIGN KEY (tm_id) REFERENCES tm ON DELETE CASCADE,
    ADD FOREIGN KEY (recipient_id) REFERENCES recipients ON DELETE CASCADE;

CREATE INDEX tm_mbrships_tm ON tm_mbrships (tm_id);
CREATE INDEX tm_mbrships_recipient ON tm_mbrships (recipient_id);

CREATE TABLE tm_escalations (
    tm_id BIGINT NOT NULL REFERENCES tm ON DELETE CASCADE,
    esc_order INTEGER NOT NULL,
    delay INTEGER,
    esc_type VARCHAR(40),
    PRIMARY KEY (tm_id, esc_order)
);

CREATE TABLE tm_rotation (
    tm_id BIGINT NOT NULL REFERENCES tm ON DELETE CASCADE,
    rotation_order INTEGER NOT NULL,
    in_rotation BOOLEAN NOT NULL,
    PRIMARY KEY (tm_id, rotation_order)
);

CREATE TABLE date_rules (
    date_rule_id BIGINT PRIMARY KEY,
    rule_type VARCHAR(20) NOT NULL,
    incl_container_id BIGINT REFERENCES date_rules ON DELETE CASCADE,
    excl_container_id BIGINT REFERENCES date_rules ON DELETE CASCADE,
    descrion VARCHAR(255),
    visible BOOLEAN NOT NULL DEFAULT TRUE,
    exclude_holidays BOOLEAN NOT NULL DEFAULT FALSE,
    time_zone_id BIGINT REFERENCES time_zones,
    org_uuid UUID,
    updated_by_uuid UUID,
    shift_uuid UUID,
    revisionable_object_uuid UUID,
    site_id BIGINT REFERENCES sites,
    include_site_holidays BOOLEAN,
    replacement_rule BOOLEAN,
    initial_start_date TIMESTAMP,
    initial_end_date TIMESTAMP,
    time_zone_name VARCHAR(255),
    frequency_unit INTEGER,
    repeat_interval INTEGER,
    until_date TIMESTAMP,
    name VARCHAR(255),
    start_hour INTEGER,
    start_minute INTEGER,
    duration_hour INTEGER,
    duration_minute INTEGER,
    end_date TIMESTAMP
);

CREATE TABLE date_rule_days (
    date_rule_id BIGINT NOT NULL REFERENCES date_rules ON DELETE CASCADE,
    day_order INTEGER NOT NULL,
    day INTEGER,
    PRIMARY KEY (date_rule_id, day_order)
);

CREATE TABLE grp_tf (
    grp_tf_id BIGINT PRIMARY KEY,
    grp_id BIGINT REFERENCES grp,
    tm_id BIGINT REFERENCES tm,
    deleted_id BIGINT NOT NULL DEFAULT -1,
    name VARCHAR(255),
    time_zone_id BIGINT REFERENCES time_zones,
    date_rule_id BIGINT UNIQUE REFERENCES date_rules,
    rotate_assignees BOOLEAN NOT NULL DEFAULT FALSE,
    rotate_assignees_count INTEGER,
    rotate_assignees_frequency VARCHAR(20),
    web_updated BIGINT,
    external_key VARCHAR(255),
    externally_owned BOOLEAN NOT NULL DEFAULT FALSE,
    last_sync_date TIMESTAMP,
    uuid UUID,
    version UUID,
    org_uuid UUID,
    updated_by_uuid UUID,
    grp_uuid UUID,
    member_count INTEGER NOT NULL DEFAULT 0
);

CREATE INDEX grp_tf_grp ON grp_tf (grp_id);
CREATE INDEX grp_tf_tm ON grp_tf (tm_id);

ALTER TABLE tm ADD FOREIGN KEY (rotation_grp_tf_id) REFERENCES grp_tf;

-- A date range of a range collection (date_rule_id) or a one-time shift of a group (grp_id)
CREATE TABLE date_ranges (
    date_range_id BIGINT PRIMARY KEY,
    date_rule_id BIGINT REFERENCES date_rules ON DELETE CASCADE,
    grp_id BIGINT REFERENCES grp ON DELETE CASCADE,
    start_date TIMESTAMP,
    end_date TIMESTAMP,
    duration_ms BIGINT NOT NULL DEFAULT 0,
    gap_range BOOLEAN NOT NULL DEFAULT FALSE,
    replacement BOOLEAN NOT NULL DEFAULT FALSE,
    replacement_id BIGINT,
    shift_uuid UUID,
    org_uuid UUID,
    updated_by_uuid UUID
);

CREATE TABLE holidays (
    holiday_id BIGINT PRIMARY KEY,
    holiday_type VARCHAR(20) NOT NULL,
    name VARCHAR(255),
    country_id BIGINT REFERENCES countries,
    holiday_date TIMESTAMP,
    org_id BIGINT REFERENCES orgs
);

CREATE TABLE vacation_replacements (
    vacation_replacement_id BIGINT PRIMARY KEY,
    replacement_type VARCHAR(20) NOT NULL,
    vacationer_id BIGINT NOT NULL REFERENCES persons,
    replacement_id BIGINT REFERENCES persons,
    start_date TIMESTAMP,
    end_date TIMESTAMP,
    grp_id BIGINT REFERENCES grp ON DELETE CASCADE
);

-- The rows whose reference to a recipient keeps a deleted team from being purged (TeamDAOImpl.purgeDeletedTeams);
-- the groups of events, messages, notifications and statistics define these tables, here only what the purge reads
CREATE TABLE IF NOT EXISTS audit_evs_all (audit_ev_id BIGINT PRIMARY KEY);
ALTER TABLE audit_evs_all ADD COLUMN IF NOT EXISTS recipient_id BIGINT;
ALTER TABLE IF EXISTS audit_evs_all_arc ADD COLUMN IF NOT EXISTS recipient_id BIGINT;
CREATE TABLE IF NOT EXISTS recip_resp_stats (recip_resp_stat_id BIGINT PRIMARY KEY);
ALTER TABLE recip_resp_stats ADD COLUMN IF NOT EXISTS recip_id BIGINT;
CREATE TABLE IF NOT EXISTS enh_msg_recipients (recipient_id BIGINT);
CREATE TABLE IF NOT EXISTS ev_recipient_so (recipient_id BIGINT);
CREATE TABLE IF NOT EXISTS evs_tml (owner BIGINT);
CREATE TABLE IF NOT EXISTS imported_recipient (recipient_id BIGINT);
CREATE TABLE IF NOT EXISTS sns (last_update_recipient_id BIGINT);

-- User upload import group: the import jobs of uploaded user files (the person who uploaded the file, its
-- name, the state of its processing) and the errors found in their rows (row 0 for the whole file), each in the state
-- the job was in. The server's default organization (organization 1), whose company constants the scheduled import
-- job reads (ENABLE_DBJOBSEQUENCER_JOB), is a row of every database.
CREATE TABLE import_jobs (
    import_job_id BIGINT PRIMARY KEY,
    creator_id BIGINT NOT NULL REFERENCES persons,
    name VARCHAR(255),
    state VARCHAR(40)
);

CREATE TABLE import_errors (
    import_error_id BIGINT PRIMARY KEY,
    import_job_id BIGINT NOT NULL REFERENCES import_jobs,
    row_num BIGINT,
    error TEXT,
    column_name VARCHAR(255),
    state VARCHAR(40),
    classification VARCHAR(20)
);

INSERT INTO orgs (org_id, name, customer_id, is_default, status) VALUES (1, 'Default', gen_random_uuid(), TRUE, 'ACTIVE');

-- Event, notification, subscription and scenario group
-- Event domains
CREATE TABLE ev_dmns (
    ev_dmn_id BIGINT PRIMARY KEY,
    org_id BIGINT REFERENCES orgs,
    name VARCHAR(255) NOT NULL,
    descrion VARCHAR(1024),
    integration_version VARCHAR(40)
);

-- Subscriptions: a person's subscription (owner) to a subscription domain, its recipients and the persons who manage it
CREATE TABLE sub_dmn (
    sub_dmn_id BIGINT PRIMARY KEY,
    org_id BIGINT NOT NULL REFERENCES orgs,
    ev_dmn_id BIGINT NOT NULL REFERENCES ev_dmns,
    name VARCHAR(255),
    deleted_id BIGINT NOT NULL DEFAULT -1
);

CREATE TABLE subs (
    sub_id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    owner_id BIGINT REFERENCES recipients,
    sub_dmn_id BIGINT REFERENCES sub_dmn,
    is_one_way BOOLEAN NOT NULL DEFAULT FALSE,
    deleted_id BIGINT NOT NULL DEFAULT -1
);

CREATE TABLE sub_recipients (
    sub_id BIGINT NOT NULL REFERENCES subs,
    recipient_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (sub_id, recipient_id)
);

CREATE TABLE sub_sups (
    sub_id BIGINT NOT NULL REFERENCES subs,
    person_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (sub_id, person_id)
);

-- The device names a subscription domain's form limits notifications to (its device filter), and a subscription's
-- device types and criteria (the value an event property, by predicate name, must hold)
CREATE TABLE sub_dmn_dvc_suprsd (
    sub_dmn_id BIGINT NOT NULL REFERENCES sub_dmn,
    org_dvc_name_id BIGINT NOT NULL REFERENCES org_dvc_names,
    PRIMARY KEY (sub_dmn_id, org_dvc_name_id)
);

CREATE TABLE sub_dvc_types (
    sub_id BIGINT NOT NULL REFERENCES subs,
    dvc_type VARCHAR(50) NOT NULL,
    PRIMARY KEY (sub_id, dvc_type)
);

CREATE TABLE sub_criteria (
    sub_id BIGINT NOT NULL REFERENCES subs,
    predicate_name VARCHAR(255) NOT NULL,
    value VARCHAR(255) NOT NULL,
    PRIMARY KEY (sub_id, predicate_name)
);

-- Scenarios (scens, laid down with the voice messages): their name and owner, recipients, the persons permitted to
-- send them (scen_sups) and those who hold them as favourites
ALTER TABLE scens ADD COLUMN name VARCHAR(255), ADD COLUMN owner_id BIGINT REFERENCES recipients;

CREATE TABLE scen_recipients (
    scen_recipient_id BIGINT PRIMARY KEY,
    scen_id BIGINT NOT NULL REFERENCES scens,
    recipient_id BIGINT NOT NULL REFERENCES recipients
);

CREATE TABLE scen_sups (
    scen_id BIGINT NOT NULL REFERENCES scens,
    person_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (scen_id, person_id)
);

CREATE TABLE scen_favs (
    scen_id BIGINT NOT NULL REFERENCES scens,
    person_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (scen_id, person_id)
);

CREATE TABLE scen_preds (
    scen_pred_id BIGINT PRIMARY KEY,
    scen_id BIGINT NOT NULL REFERENCES scens
);

-- The recipients preset on message panels
CREATE TABLE message_panel_recipients (
    message_panel_id BIGINT NOT NULL REFERENCES message_panel,
    recipient_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (message_panel_id, recipient_id)
);

-- Scheduled messages: the job of each in the scheduling service, its sender and its recipients
CREATE TABLE sched_msgs (
    sched_msg_id BIGINT PRIMARY KEY,
    job_id UUID NOT NULL,
    sender_id BIGINT REFERENCES recipients
);

CREATE TABLE sched_msg_recipients (
    sched_msg_id BIGINT NOT NULL REFERENCES sched_msgs,
    recipient_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (sched_msg_id, recipient_id)
);

-- The favourite persons and coverages of persons (PersonImpl's lists; deleting a person clears them)
CREATE TABLE person_favorites (
    person_id BIGINT NOT NULL REFERENCES recipients,
    idx INTEGER NOT NULL,
    fav_person_id BIGINT REFERENCES recipients,
    PRIMARY KEY (person_id, idx)
);

CREATE TABLE person_fav_coverages (
    person_id BIGINT NOT NULL REFERENCES recipients,
    idx INTEGER NOT NULL,
    grp_id BIGINT REFERENCES recipients,
    PRIMARY KEY (person_id, idx)
);

-- The supervisors of groups, as PersonDAOImpl's SQL reads them (the team group maps them in full)
CREATE TABLE IF NOT EXISTS grp_sups (
    grp_id BIGINT NOT NULL,
    person_id BIGINT NOT NULL,
    PRIMARY KEY (grp_id, person_id)
);

-- Events (evs, laid down with the runtime data) as EventImpl keeps them; their archive (evs_arc) takes the same columns,
-- as events are archived by 'insert into evs_arc select * from evs'
ALTER TABLE evs ADD COLUMN uuid VARCHAR(36), ADD COLUMN company_name VARCHAR(255), ADD COLUMN ev_dmn_id BIGINT,
    ADD COLUMN domain_name VARCHAR(255), ADD COLUMN priority VARCHAR(20), ADD COLUMN creation_date TIMESTAMP,
    ADD COLUMN termination_date TIMESTAMP, ADD COLUMN incident_id VARCHAR(255), ADD COLUMN sender VARCHAR(255),
    ADD COLUMN last_action_user VARCHAR(255), ADD COLUMN enh_msg_id BIGINT, ADD COLUMN flow_trace TEXT, ADD COLUMN commodity BYTEA,
    ADD COLUMN metadata BYTEA, ADD COLUMN presentation_id BIGINT,
    ADD COLUMN system_msg_type VARCHAR(40);
ALTER TABLE evs_arc ADD COLUMN uuid VARCHAR(36), ADD COLUMN company_name VARCHAR(255), ADD COLUMN ev_dmn_id BIGINT,
    ADD COLUMN domain_name VARCHAR(255), ADD COLUMN priority VARCHAR(20), ADD COLUMN creation_date TIMESTAMP,
    ADD COLUMN termination_date TIMESTAMP, ADD COLUMN incident_id VARCHAR(255), ADD COLUMN sender VARCHAR(255),
    ADD COLUMN last_action_user VARCHAR(255), ADD COLUMN enh_msg_id BIGINT, ADD COLUMN flow_trace TEXT, ADD COLUMN commodity BYTEA,
    ADD COLUMN metadata BYTEA, ADD COLUMN presentation_id BIGINT,
    ADD COLUMN system_msg_type VARCHAR(40);

-- The notifications of events, of every kind (ntfn_cat SOURCE, PERSON, DEVICE, LIVE), each below its parent. No foreign
-- key to evs: database maintenance archives expired events away from their notifications.
CREATE TABLE ntfns (
    ntfn_id BIGINT PRIMARY KEY,
    ntfn_cat VARCHAR(20) NOT NULL,
    uuid VARCHAR(36),
    ev_id BIGINT NOT NULL,
    parent_id BIGINT REFERENCES ntfns,
    creation_date TIMESTAMP,
    type VARCHAR(20),
    sub_id BIGINT,
    is_one_way BOOLEAN,
    is_active BOOLEAN NOT NULL DEFAULT TRUE,
    state VARCHAR(40),
    priority VARCHAR(20),
    allow_out_of_coverage BOOLEAN,
    generic_content BYTEA,
    company_name VARCHAR(255),
    dvc_id BIGINT,
    last_query_date TIMESTAMP
);
CREATE INDEX ntfns_ev_id ON ntfns (ev_id);
CREATE INDEX ntfns_parent_id ON ntfns (parent_id);

-- Source notifications: content by device type, the names targeted, the recipients they resolved to, device filters
CREATE TABLE sns_content (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    dvc_type VARCHAR(40) NOT NULL,
    content BYTEA,
    PRIMARY KEY (ntfn_id, dvc_type)
);

CREATE TABLE sns_targets (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    target_name VARCHAR(255) NOT NULL,
    PRIMARY KEY (ntfn_id, target_name)
);

CREATE TABLE sns_recipients (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    recipient_id BIGINT NOT NULL REFERENCES recipients,
    PRIMARY KEY (ntfn_id, recipient_id)
);

CREATE TABLE sns_dvc_filters (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    dvc_name VARCHAR(255) NOT NULL,
    PRIMARY KEY (ntfn_id, dvc_name)
);

CREATE TABLE sns_validated_dvc_names (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    dvc_name VARCHAR(255) NOT NULL,
    PRIMARY KEY (ntfn_id, dvc_name)
);

-- Recipient notifications (person and device): the recipient notified, the person's state, delivery and last response
CREATE TABLE recipient_ntfn (
    ntfn_id BIGINT PRIMARY KEY REFERENCES ntfns ON DELETE CASCADE,
    recipient_id BIGINT REFERENCES recipients,
    person_id BIGINT REFERENCES recipients,
    src_ntfn_id BIGINT REFERENCES ntfns,
    state VARCHAR(40),
    delivery_status VARCHAR(20),
    escalate_on_activate BOOLEAN,
    publish_on_activate BOOLEAN,
    is_delivered BOOLEAN,
    is_attempted BOOLEAN,
    is_initiation BOOLEAN,
    is_conclusion BOOLEAN,
    last_response_value VARCHAR(1024),
    last_response_received TIMESTAMP,
    last_response_contribution VARCHAR(20),
    device_only_dvc_id BIGINT REFERENCES recipients,
    escalation_level INTEGER NOT NULL DEFAULT 0,
    attempts INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX recipient_ntfn_recipient_id ON recipient_ntfn (recipient_id);

-- A person notification's device notifications held back until it escalates, and its content by device type
CREATE TABLE pn_esc_ntnf (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    dvc_ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    PRIMARY KEY (ntfn_id, dvc_ntfn_id)
);

CREATE TABLE pn_content (
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE,
    dvc_type VARCHAR(40) NOT NULL,
    content BYTEA,
    PRIMARY KEY (ntfn_id, dvc_type)
);

-- Notification events waiting for their target date
CREATE TABLE ntfn_evs (
    ntfn_ev_id BIGINT PRIMARY KEY,
    uuid VARCHAR(36),
    status VARCHAR(40),
    origin_ntfn_id BIGINT,
    target_ntfn_id BIGINT REFERENCES ntfns ON DELETE CASCADE,
    target_date TIMESTAMP,
    company_name VARCHAR(255),
    priority VARCHAR(20),
    script_object BYTEA
);

-- The node messages waiting to be posted (MessageDAOImpl; the message serialized) and the processes of events
CREATE TABLE msgs (
    msg_id BIGINT PRIMARY KEY,
    node_id BIGINT,
    msg_type VARCHAR(255) NOT NULL,
    company_name VARCHAR(255),
    priority VARCHAR(20),
    is_posted BOOLEAN NOT NULL DEFAULT FALSE,
    body BYTEA NOT NULL,
    when_created TIMESTAMP DEFAULT now()
);

-- The reply tokens sent with live notifications
CREATE TABLE live_ntfn_tokens (
    token VARCHAR(255) PRIMARY KEY,
    ntfn_id BIGINT NOT NULL REFERENCES ntfns ON DELETE CASCADE
);

-- Integrations of applications (CallbackProducer asks whether one was built with the flow designer), their tickets and
-- logs (purged by age), the callbacks integrations registered on events (callback_type a CallbackType name; a response
-- callback may wait for one response choice) and the events' property sets (is_shared: every integration may see it)
CREATE TABLE integrations (
    integration_id BIGINT PRIMARY KEY,
    application_id BIGINT REFERENCES application,
    is_deployed CHAR(1) NOT NULL DEFAULT 'N',
    is_flow_designer BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE integration_tickets (
    integration_ticket_id BIGINT PRIMARY KEY,
    integration_id BIGINT REFERENCES integrations,
    when_created TIMESTAMP DEFAULT now()
);

CREATE TABLE integration_logs (
    integration_log_id BIGINT PRIMARY KEY,
    integration_id BIGINT REFERENCES integrations,
    when_created TIMESTAMP DEFAULT now()
);

CREATE TABLE ev_callbacks (
    ev_callback_id BIGINT PRIMARY KEY,
    ev_id BIGINT NOT NULL,
    integration_id BIGINT NOT NULL REFERENCES integrations,
    callback_type VARCHAR(40) NOT NULL,
    response_choice_uuid UUID
);
CREATE INDEX ev_callbacks_ev_id ON ev_callbacks (ev_id);

CREATE TABLE ev_property_values (
    ev_id BIGINT NOT NULL,
    set_idx INTEGER NOT NULL,
    idx INTEGER NOT NULL,
    name VARCHAR(255) NOT NULL,
    is_shared BOOLEAN NOT NULL DEFAULT TRUE,
    value TEXT,
    PRIMARY KEY (ev_id, set_idx, idx)
);

-- The global configuration parameters (ConfigurationDAOImpl), e.g. ENABLE_SMS_VALIDATION, SMS_VALIDATION_PATTERN and
-- SMS_VALIDATION_TEMPLATE, which the notification service reads for SMS replies; a name may hold several values
CREATE TABLE config_params (
    name VARCHAR(255) NOT NULL,
    idx INTEGER NOT NULL DEFAULT 0,
    value TEXT,
    PRIMARY KEY (name, idx)
);

-- Audit group: the columns of the audit events the audit service saves (audit.hbm.xml; kind in audit_ev_class), added
-- to audit_evs_all and, in the same order, audit_evs_all_arc, since the database maintenance archives with insert ... select *
DO $$
DECLARE
    t TEXT;
BEGIN
    FOREACH t IN ARRAY ARRAY['audit_evs_all', 'audit_evs_all_arc'] LOOP
        EXECUTE format('ALTER TABLE %I ADD COLUMN audit_ev_class VARCHAR(20), ADD COLUMN org_id BIGINT, '
            'ADD COLUMN creation_date TIMESTAMP DEFAULT now(), ADD COLUMN ap_audit_ev_type VARCHAR(60), '
            'ADD COLUMN audit_msg TEXT, ADD COLUMN msg_params BYTEA, ADD COLUMN ev_uuid VARCHAR(36), '
            'ADD COLUMN last_action_user VARCHAR(255), ADD COLUMN ev_creation_date TIMESTAMP, ADD COLUMN ntfn_id BIGINT, '
            'ADD COLUMN parent_ntfn_id BIGINT, ADD COLUMN ntfn_recipient_id BIGINT, ADD COLUMN person_id BIGINT, '
            'ADD COLUMN dvc_id BIGINT, ADD COLUMN response TEXT, ADD COLUMN token_msg TEXT, '
            'ADD COLUMN initiation_or_conclusion BOOLEAN, ADD COLUMN purge_initiator VARCHAR(255), '
            'ADD COLUMN purge_type VARCHAR(40)', t);
    END LOOP;
END $$;

-- Message panels (MessagePanelServiceImpl): the system message panels stored per type (a SystemMessageType name; a
-- type without one sends no panel message), the properties of their custom sections (section_idx, then idx, in
-- order), and the handling options of application message panels (expiration_unit a DurationDisplayType name)
CREATE TABLE system_message_panels (
    system_message_panel_id BIGINT PRIMARY KEY,
    type VARCHAR(40) NOT NULL UNIQUE,
    presentation_id BIGINT
);

CREATE TABLE system_panel_section_items (
    system_message_panel_id BIGINT NOT NULL REFERENCES system_message_panels,
    section_idx INTEGER NOT NULL,
    idx INTEGER NOT NULL,
    property_name VARCHAR(255) NOT NULL,
    property_base_type VARCHAR(20) NOT NULL,
    property_uuid VARCHAR(36),
    is_external BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (system_message_panel_id, section_idx, idx)
);

CREATE TABLE message_panel_handling (
    message_panel_id BIGINT PRIMARY KEY REFERENCES message_panel,
    expiration VARCHAR(40),
    expiration_unit VARCHAR(20),
    override_device_rest BOOLEAN NOT NULL DEFAULT FALSE,
    require_phone_password BOOLEAN NOT NULL DEFAULT TRUE
);

-- Presentations (PresentationServiceImpl): the response choices of a presentation in order (idx), with the contribution
-- each gives (a Contribution name), and each choice's text per language
CREATE TABLE presentation_response_choices (
    response_choice_uuid VARCHAR(36) PRIMARY KEY,
    presentation_id BIGINT NOT NULL,
    idx INTEGER NOT NULL,
    contribution VARCHAR(20)
);

CREATE TABLE presentation_response_choice_texts (
    response_choice_uuid VARCHAR(36) NOT NULL REFERENCES presentation_response_choices,
    language_code VARCHAR(10) NOT NULL,
    text_response TEXT NOT NULL,
    PRIMARY KEY (response_choice_uuid, language_code)
);

-- Applications' properties (PropertyServiceImpl), in order (idx); property_base_type a PropertyBaseType name
CREATE TABLE application_properties (
    application_id BIGINT NOT NULL REFERENCES application,
    idx INTEGER NOT NULL,
    property_name VARCHAR(255) NOT NULL,
    property_base_type VARCHAR(20) NOT NULL,
    property_uuid VARCHAR(36),
    is_external BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (application_id, idx)
);
