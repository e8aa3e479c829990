/*
 * Checks how the group row synchronizer reconciles the observed_by_all flag with the observer_list
 * field: a fresh row gets the two field synchronizers under those keys, handleObservers runs, and
 * the test reads back the staged flag value and whether the list stays enabled.
 */
package com.mitebex.apex.datasynchronizer.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseFieldSynchronizerImpl;

import org.junit.jupiter.api.Test;

class EnterpriseGroupRowSynchronizerImplTest {
    private EnterpriseFieldSynchronizerImpl observedByAll;
    private EnterpriseFieldSynchronizerImpl observerList;

    /**
     * Builds a new row and new fields on every call, so the two fields held by the test always
     * belong to the latest run.
     */
    private void handleObservers(String flag, String roles) {
        EnterpriseGroupRowSynchronizerImpl row = new EnterpriseGroupRowSynchronizerImpl();
        observedByAll = new EnterpriseFieldSynchronizerImpl();
        observedByAll.setStageFieldValue(flag);
        observerList = new EnterpriseFieldSynchronizerImpl();
        observerList.setStageFieldValue(roles);
        row.getFieldSynchronizers().put("observed_by_all", observedByAll);
        row.getFieldSynchronizers().put("observer_list", observerList);
        row.handleObservers();
    }

    @Test
    void observerRolesDecideTheBlankFlagAndAYesFlagDropsTheList() {
        // A blank flag becomes Y when the roles are the NONE marker, and N, with the list kept
        // enabled, when a role such as R1 is given; a single space counts as blank.
        handleObservers("", "<<<NONE>>>");
        assertEquals("Y", observedByAll.getStageFieldValue());
        handleObservers(" ", "R1");
        assertEquals("N", observedByAll.getStageFieldValue());
        assertTrue(observerList.isEnabled());
        // A flag that is already set, here lower-case yes, is kept as written and disables the
        // list.
        handleObservers("yes", "R1");
        assertEquals("yes", observedByAll.getStageFieldValue());
        assertFalse(observerList.isEnabled());
    }
}
