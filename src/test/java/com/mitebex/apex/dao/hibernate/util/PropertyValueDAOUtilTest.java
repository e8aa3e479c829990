/*
 * Checks the HQL fragment PropertyValueDAOUtil builds for a list of custom property values and the
 * parameters it puts into the given map. Each value becomes one "and exists" sub-query, numbered
 * from 1 and tied to the outer pn alias. Each sub-query binds its property name and allowed
 * values. An empty list adds nothing, and a text value without any translation is refused.
 */
package com.mitebex.apex.dao.hibernate.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The user-list sub-queries on the person's custom values, and their parameters.
 */
class PropertyValueDAOUtilTest {

    @Test
    void noValuesAddNothing() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        assertEquals("", PropertyValueDAOUtil.buildPropertyValueSubQueries(null, Collections.<PropertyValue>emptyList(), parameters));
        assertTrue(parameters.isEmpty());
    }

    @Test
    void eachValueIsOneExistsOnTheCustomValuesWithBoundParameters() {
        // A number value of 3 and a text value with English and French translations, numbered 1
        // and 2 in the output.
        List<PropertyValue> values = Arrays.<PropertyValue>asList(
            new NumberPropertyValue(new Property("Floor", PropertyBaseType.NUMBER, "u1", false), 3L),
            new TextPropertyValue(new Property("Team", PropertyBaseType.TEXT, "u2", false),
                Arrays.asList(new Translation("en", "Blue"), new Translation("fr", "Bleu"))));
        Map<String, Object> parameters = new HashMap<String, Object>();

        String hql = PropertyValueDAOUtil.buildPropertyValueSubQueries(null, values, parameters);

        // Index n names the alias pvn and the parameters propertyNamen and propertyValuesn, so the
        // two values use distinct parameter names.
        assertEquals(" and exists (select pv1.id from com.mitebex.apex.model.CustomValueImpl pv1"
            + " where pv1 in elements(pn.customValueMap) and pv1.customField.name = :propertyName1"
            + " and pv1.value in (:propertyValues1)) "
            + " and exists (select pv2.id from com.mitebex.apex.model.CustomValueImpl pv2"
            + " where pv2 in elements(pn.customValueMap) and pv2.customField.name = :propertyName2"
            + " and pv2.value in (:propertyValues2)) ", hql);
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("propertyName1", "Floor");
        // The number is bound as the text 3, in a one-item list.
        expected.put("propertyValues1", Collections.singletonList("3"));
        expected.put("propertyName2", "Team");
        // Every translation's text is allowed, whatever its language.
        expected.put("propertyValues2", Arrays.asList("Blue", "Bleu"));
        assertEquals(expected, parameters);
    }

    @Test
    void aValueWithoutTextIsRefused() {
        List<PropertyValue> values = Collections.<PropertyValue>singletonList(
            new TextPropertyValue(new Property("Team", PropertyBaseType.TEXT, "u2", false), Collections.<Translation>emptyList()));
        assertThrows(IllegalArgumentException.class,
            () -> PropertyValueDAOUtil.buildPropertyValueSubQueries(null, values, new HashMap<String, Object>()));
    }
}
