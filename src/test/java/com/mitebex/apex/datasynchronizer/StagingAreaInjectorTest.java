/*
 * Writes a synchronizer configuration into a temporary directory, runs the staging area injector
 * over it and parses what inject returns with JDOM to check each company element. The injector is
 * always built through the helper, which fixes the properties file name, so the expected
 * staging_area value is the same in every check.
 */
package com.mitebex.apex.datasynchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StagingAreaInjectorTest {
    @TempDir
    Path dir;

    /**
     * Each call overwrites sync.xml in the per-test temporary directory, so the injector reads the
     * XML passed last; staging.properties is the value every staging_area is expected to carry.
     */
    private StagingAreaInjector injector(String xml, String companyName) throws Exception {
        Path config = Files.writeString(dir.resolve("sync.xml"), xml);
        return new StagingAreaInjector(config.toString(), "staging.properties", companyName);
    }

    @Test
    void givesEveryCompanyOneStagingAreaFirstAndKeepsNamesWithoutACompanyName() throws Exception {
        // Company A already has one_db true, a table and an old staging_area, B has no children
        // and C has neither children nor one_db, so one loop covers replacing, inserting and
        // adding the flag.
        String xml = "<alarmpoint-synchronizer>"
                + "<company name=\"A\" one_db=\"true\"><table/><staging_area properties_file=\"old\"/></company>"
                + "<company name=\"B\" one_db=\"false\"/><company name=\"C\"/></alarmpoint-synchronizer>";

        List<Element> companies = new SAXBuilder().build(injector(xml, "").inject()).getRootElement().getChildren();

        for (Element company : companies) {
            // The cast is needed because JDOM returns raw lists; checking index 0 shows
            // staging_area is expected ahead of A's table.
            Element first = (Element) company.getChildren().get(0);
            assertEquals("staging.properties", first.getAttributeValue("properties_file"));
            assertEquals(1, company.getChildren("staging_area").size());
            // A's true, B's false and C's missing flag all end as false.
            assertEquals("false", company.getAttributeValue("one_db"));
        }
        // With an empty company name the existing names are expected to stay as they were.
        assertEquals("A", companies.get(0).getAttributeValue("name"));
        assertEquals("B", companies.get(1).getAttributeValue("name"));
    }

    @Test
    void rejectsAnotherRootOrChild() throws Exception {
        // A root other than alarmpoint-synchronizer, and a root child other than company, are each
        // expected to throw.
        assertThrows(AlarmPointInvalidArgumentException.class,
                () -> injector("<synchronizer><company one_db=\"true\"/></synchronizer>", null).inject());
        assertThrows(AlarmPointInvalidArgumentException.class,
                () -> injector("<alarmpoint-synchronizer><table/></alarmpoint-synchronizer>", null).inject());
    }
}
