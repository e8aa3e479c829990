package com.mitebex.apex.dao.hibernate.util;

import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.services.properties.PropertyDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HQL that narrows the user list (person alias {@code pn}) to the people who hold given property
 * values. The values a person holds are the person's custom values ({@code customValueMap}, entity
 * CustomValueImpl): a PropertyValue stands for a custom value of the custom field named as its
 * property, and a person holds it when the value of that field is the property value's text (a
 * number as its digits; a text in any of its translations).
 */
public final class PropertyValueDAOUtil {

    /**
     * Holds only static helpers; no instance is made.
     */
    private PropertyValueDAOUtil() {
    }

    /**
     * One {@code and exists} sub-query per property value, its field name and values bound as the
     * parameters {@code propertyNameN} and {@code propertyValuesN} (a list) that this puts in the
     * map; nothing for no values. The property DAO is not needed for this.
     *
     * @throws IllegalArgumentException for a property value with no value to compare
     */
    public static String buildPropertyValueSubQueries(PropertyDAO propertyDAO, List<PropertyValue> values,
            Map<String, Object> parameters) {
        StringBuilder hql = new StringBuilder();
        // Numbering restarts at 1 on each call, so an earlier call's propertyName1,
        // propertyValues1 and so on in the same map are overwritten.
        int index = 1;
        for (PropertyValue value : values) {
            List<String> texts = new ArrayList<String>();
            if (value instanceof NumberPropertyValue && ((NumberPropertyValue) value).getValue() != null) {
                // A number is compared as its String.valueOf text, so the stored custom value must
                // be written the same way.
                texts.add(String.valueOf(((NumberPropertyValue) value).getValue()));
            } else if (value instanceof TextPropertyValue) {
                for (Translation translation : ((TextPropertyValue) value).getTranslations()) {
                    // Null translations are skipped; a text whose translations are all null has
                    // nothing to compare and fails below.
                    if (translation.getValue() != null) {
                        texts.add(translation.getValue());
                    }
                }
            }
            // A number with a null value also ends here, as does any other kind of property value.
            if (texts.isEmpty()) {
                throw new IllegalArgumentException("No value of property " + value.getProperty().getName());
            }

            // The alias and the parameter names carry the index so that sub-queries do not clash:
            // the second value gives alias pv2 with propertyName2 and propertyValues2.
            hql.append(String.format(" and exists (select %1$s.id from com.mitebex.apex.model.CustomValueImpl %1$s"
                    + " where %1$s in elements(pn.customValueMap) and %1$s.customField.name = :propertyName%2$d"
                    + " and %1$s.value in (:propertyValues%2$d)) ", "pv" + index, index));
            parameters.put("propertyName" + index, value.getProperty().getName());
            parameters.put("propertyValues" + index, texts);
            index++;
        }
        return hql.toString();
    }
}
