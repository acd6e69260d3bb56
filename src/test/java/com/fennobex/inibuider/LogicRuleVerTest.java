/*
 * Tests LogicRuleVer, which loads updateFilter.properties and deleteFilter.properties from one
 * folder. The find methods return false for a path named on a '+' or '-' line of their own file
 * and true for any other path. The append methods add only the '+' paths, without the prefix.
 */
package com.fennobex.inibuider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogicRuleVerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void plusAndMinusLinesSteerBothLists() throws Exception {
        File conf = tmp.newFolder("conf");
        FileUtils.writeStringToFile(new File(conf, "updateFilter.properties"),
                "+CRM/forced.txt\r\n-CRM/skip.txt\r\n# CRM/other.txt\r\n", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(conf, "deleteFilter.properties"),
                "+CRM/delForced.txt\n-CRM/delSkip.txt\nCRM/plain.txt\n", StandardCharsets.UTF_8);

        LogicRuleVer rule = new LogicRuleVer(conf.getPath());

        assertFalse(rule.findUpdateFile("CRM/forced.txt"));
        assertFalse(rule.findUpdateFile("CRM/skip.txt"));
        // A line that starts with neither '+' nor '-', such as this '#' line or the bare plain.txt
        // line below, does not make its path match.
        assertTrue(rule.findUpdateFile("CRM/other.txt"));
        // The two lists are kept apart: a path skipped for deletion is still allowed for update.
        assertTrue(rule.findUpdateFile("CRM/delSkip.txt"));
        assertFalse(rule.findDelFile("CRM/delForced.txt"));
        assertFalse(rule.findDelFile("CRM/delSkip.txt"));
        assertTrue(rule.findDelFile("CRM/plain.txt"));
        assertTrue(rule.findDelFile("CRM/skip.txt"));

        List<String> update = new ArrayList<String>();
        rule.appendUpdateFilter(update);
        // The '-' path and the '#' line are not added, and the '+' prefix is removed.
        assertEquals(Arrays.asList("CRM/forced.txt"), update);
        List<String> delete = new ArrayList<String>();
        rule.appendDeleteFilter(delete);
        assertEquals(Arrays.asList("CRM/delForced.txt"), delete);
    }

    @Test
    public void folderMayHoldOnlyOneRuleFile() throws Exception {
        File conf = tmp.newFolder("conf");
        FileUtils.writeStringToFile(new File(conf, "deleteFilter.properties"),
                "-CRM/delSkip.txt\n", StandardCharsets.UTF_8);

        LogicRuleVer rule = new LogicRuleVer(conf.getPath());

        // Without updateFilter.properties the update list is empty, and loading still succeeds.
        assertFalse(rule.findDelFile("CRM/delSkip.txt"));
        assertTrue(rule.findUpdateFile("CRM/delSkip.txt"));
    }

    /**
     * A rule folder that does not exist makes the constructor throw a RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void missingFolderThrows() {
        new LogicRuleVer(new File(tmp.getRoot(), "absent").getPath());
    }

}
