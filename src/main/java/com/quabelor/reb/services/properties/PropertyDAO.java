package com.quabelor.reb.services.properties;

/**
 * Data access for the properties of applications. PersonDAOImpl holds one and hands it to
 * PropertyValueDAOUtil, which needs none of its members, so it has none yet.
 */
public interface PropertyDAO {
}
