package com.mitebex.apex.model.search;

import com.mitebex.apex.model.CustomField;

/**
 * A search criterion on a custom field (as dynamic teams hold); queried by its custom field.
 */
public class CustomFieldSearchCriterionImpl extends BasicSearchCriterionImpl {

    /**
     * The custom field whose values the condition tests.
     */
    private CustomField customField;
}
