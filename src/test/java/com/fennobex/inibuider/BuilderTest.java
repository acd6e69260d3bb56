/*
 * Runs Builder.batchGeneIni end to end on temporary folders. Each test writes a source tree and a
 * target tree, then runs the batch into an output folder. It reads update.ini, delete.ini and
 * insert.ini back as sorted lines that must end in CRLF. Each entry is relative to the parent of
 * the compared folder, for example CRM/a/len.txt. The tests fix which differences go into which
 * list, and how rule files, a missing target and the leading folder argument change a run.
 */
package com.fennobex.inibuider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void write(String path, String content) throws IOException {
        FileUtils.writeStringToFile(new File(tmp.getRoot(), path), content,
                StandardCharsets.UTF_8);
    }

    /** Source 1/CRM and target 2/CRM, with one file for each case the compare job tells apart. */
    private List<DirectoryInfo> makePair() throws IOException {
        write("1/CRM/a/same.txt", "same");
        write("2/CRM/a/same.txt", "same");
        // The lengths match but the contents differ, and the file is still expected in update.ini,
        // so the compare checks content as well as size.
        write("1/CRM/a/sameLen.txt", "abc");
        write("2/CRM/a/sameLen.txt", "abd");
        write("1/CRM/a/len.txt", "abc");
        write("2/CRM/a/len.txt", "abcd");
        // This file exists only in the target and is expected in update.ini.
        write("2/CRM/added.txt", "new");
        // This file exists only in the source and is expected in delete.ini.
        write("1/CRM/gone.txt", "old");
        // A .properties file found only in the target goes to insert.ini and not to update.ini.
        write("2/CRM/new.properties", "k=v");
        // A .properties file that changed between source and target shows up in none of the three
        // lists.
        write("1/CRM/conf.properties", "x=1");
        write("2/CRM/conf.properties", "x=2");
        // This file exists only in the target and is still absent from update.ini.
        write("2/CRM/Thumbs.db", "thumb");
        // A file under patch/oracle that exists only in the source never appears in delete.ini.
        write("1/CRM/patch/oracle/x.sql", "sql");
        DirectoryInfo info = new DirectoryInfo();
        info.setVersion("1.0");
        info.setSourceDir(new File(tmp.getRoot(), "1/CRM").getPath());
        info.setTargetDir(new File(tmp.getRoot(), "2/CRM").getPath());
        return Collections.singletonList(info);
    }

    /** Entry as Builder writes it: relative to the compared folder's parent. */
    private static String entry(String path) {
        // Turns the slashes into the platform separator so the expected entries match Builder's
        // output on any OS.
        return path.replace("/", File.separator);
    }

    /** Sorted lines of an ini file, each of which must end in CRLF. */
    private static List<String> lines(File dir, String name) throws IOException {
        String content = FileUtils.readFileToString(new File(dir, name), StandardCharsets.UTF_8);
        // Once every CRLF is removed, any LF left over means a line break was not CRLF.
        assertFalse(content.replace("\r\n", "").contains("\n"));
        List<String> list = new ArrayList<String>();
        // An empty file must give no entries at all, because split would otherwise return one
        // empty string.
        if (!content.isEmpty()) {
            assertTrue(content.endsWith("\r\n"));
            list.addAll(Arrays.asList(content.split("\r\n")));
        }
        // Sorting means the test does not depend on the order of lines in the ini file.
        Collections.sort(list);
        return list;
    }

    @Test
    public void comparesTwoFoldersIntoThreeLists() throws Exception {
        File out = tmp.newFolder("out");

        // A null rule object means no filter files are used.
        Builder.batchGeneIni(makePair(), null, out);

        assertEquals(Arrays.asList(entry("CRM/a/len.txt"), entry("CRM/a/sameLen.txt"),
                entry("CRM/added.txt")), lines(out, "update.ini"));
        assertEquals(Arrays.asList(entry("CRM/gone.txt")), lines(out, "delete.ini"));
        assertEquals(Arrays.asList(entry("CRM/new.properties")), lines(out, "insert.ini"));
    }

    @Test
    public void eachPairOfABatchAddsToTheListsOfThisRun() throws Exception {
        File out = tmp.newFolder("out");
        // The stale line is missing from the expected result, so update.ini is rewritten at the
        // start of the run, not appended to.
        FileUtils.writeStringToFile(new File(out, "update.ini"), "stale\r\n",
                StandardCharsets.UTF_8);
        write("1/ERP/keep.txt", "k");
        write("2/ERP/erp.txt", "e");
        List<DirectoryInfo> list = new ArrayList<DirectoryInfo>(makePair());
        DirectoryInfo erp = new DirectoryInfo();
        erp.setSourceDir(new File(tmp.getRoot(), "1/ERP").getPath());
        erp.setTargetDir(new File(tmp.getRoot(), "2/ERP").getPath());
        list.add(erp);

        // Entries from both pairs end up in the same three files, and the ERP pair runs with a
        // null version.
        Builder.batchGeneIni(list, null, out);

        assertEquals(Arrays.asList(entry("CRM/a/len.txt"), entry("CRM/a/sameLen.txt"),
                entry("CRM/added.txt"), entry("ERP/erp.txt")), lines(out, "update.ini"));
        assertEquals(Arrays.asList(entry("CRM/gone.txt"), entry("ERP/keep.txt")),
                lines(out, "delete.ini"));
    }

    @Test
    public void rulesKeepMinusPathsOutAndListPlusPathsOnce() throws Exception {
        File out = tmp.newFolder("out");
        File conf = tmp.newFolder("conf");
        // The '-' line keeps added.txt out of update.ini. The '+' line names len.txt, which the
        // compare also finds, yet it is listed only once.
        FileUtils.writeStringToFile(new File(conf, "updateFilter.properties"),
                "-" + entry("CRM/added.txt") + "\n+" + entry("CRM/a/len.txt") + "\n",
                StandardCharsets.UTF_8);
        // The '+' path is written to delete.ini even though kept.txt exists in neither tree.
        FileUtils.writeStringToFile(new File(conf, "deleteFilter.properties"),
                "-" + entry("CRM/gone.txt") + "\n+" + entry("CRM/old/kept.txt") + "\n",
                StandardCharsets.UTF_8);

        Builder.batchGeneIni(makePair(), new LogicRuleVer(conf.getPath()), out);

        assertEquals(Arrays.asList(entry("CRM/a/len.txt"), entry("CRM/a/sameLen.txt")),
                lines(out, "update.ini"));
        assertEquals(Arrays.asList(entry("CRM/old/kept.txt")), lines(out, "delete.ini"));
    }

    @Test
    public void missingTargetIsReportedAfterTheRun() throws Exception {
        File out = tmp.newFolder("out");
        List<DirectoryInfo> list = makePair();
        // This target folder is never created.
        String target = new File(tmp.getRoot(), "absent/CRM").getPath();
        list.get(0).setTargetDir(target);
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // Standard output is captured so the test can check what is printed about the missing
        // target.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            Builder.batchGeneIni(list, null, out);
        } finally {
            System.setOut(saved);
        }

        String printed = captured.toString("UTF-8");
        assertTrue(printed.indexOf("All Over") >= 0);
        // The missing target is printed after "All Over", so the run goes on and reports the
        // problem at the end instead of stopping.
        assertTrue(printed.indexOf(target, printed.indexOf("All Over")) > 0);
        assertTrue(new File(out, "update.ini").isFile());
        assertTrue(new File(out, "insert.ini").isFile());
        // With no target, every source file is listed for deletion except the one under
        // patch/oracle.
        assertEquals(Arrays.asList(entry("CRM/a/len.txt"), entry("CRM/a/same.txt"),
                entry("CRM/a/sameLen.txt"), entry("CRM/conf.properties"), entry("CRM/gone.txt")),
                lines(out, "delete.ini"));
    }

    @Test
    public void dirNameFolderIsClearedBeforeTheRun() throws Exception {
        File out = tmp.newFolder("out");
        File old = tmp.newFolder("N6old");
        write("N6old/left.txt", "left");

        // In this overload the first argument is a folder path, and that folder is deleted with
        // its contents before the run.
        Builder.batchGeneIni(old.getAbsolutePath(), makePair(), null, out);

        assertFalse(old.exists());
    }

}
