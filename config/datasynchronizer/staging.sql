-- Staging tables of the data synchronizer (PostgreSQL): one row per user, group and team to load into the server.
-- The columns are named as the field synchronizers of datasynchronizer/applicationContext.xml name them.

-- Users, found by external key (else by user id, their target name); a blank web_login_type is NATIVE
CREATE TABLE ds_users (
    external_key VARCHAR(255) PRIMARY KEY,
    user_id VARCHAR(255),
    first_name VARCHAR(100),
    last_name VARCHAR(100),
    web_login_type VARCHAR(20),
    web_login VARCHAR(255),
    web_password VARCHAR(255),
    phone_login VARCHAR(255),
    phone_password VARCHAR(255),
    ldap_domain VARCHAR(255)
);

-- Groups, found by name; observed_by_all Y or N, observer_list role names (<<<NONE>>>: none)
CREATE TABLE ds_groups (
    group_name VARCHAR(255),
    observed_by_all VARCHAR(5),
    observer_list VARCHAR(1000)
);

-- Teams, found by external key; group_key is the name of the team's group
CREATE TABLE ds_teams (
    external_key VARCHAR(255) PRIMARY KEY,
    group_key VARCHAR(255),
    sub_target_name VARCHAR(255),
    description VARCHAR(200)
);
