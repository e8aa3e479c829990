package com.mitebex.apex.dao;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.model.CustomField;

import java.util.Collection;

/**
 * Data access contract for custom attributes, their categories and custom fields, by id.
 */
public interface CustomDAO {

    CustomAttributeCategory getCustomAttributeCategory(String categoryId);

    CustomField getCustomField(String customFieldId);

    Attribute getCustomAttribute(String attributeId);

    /**
     * Looks up many attributes in one call, instead of one getCustomAttribute call per id.
     */
    Collection<Attribute> getCustomAttributes(Collection<String> attributeIds);
}
