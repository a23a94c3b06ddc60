/*
 * Tests the schematic export wizard and the operation behind it. The wizard test puts a schematic
 * and a package of the same base name in a temporary folder, fills both wizard pages by typing
 * paths, finishes, and then unpacks the archive with entries to check each name and its bytes. The
 * operation test runs ExportSchematicOperation directly. A listed file that does not exist is left
 * out of the archive. A target whose parent folder does not exist ends the run with an
 * InvocationTargetException and leaves no file behind.
 */
package com.dalrono.schematic.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrono.schematic.SchematicPlugin;
import com.dalrono.schematic.tests.TestSupport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.junit.Test;

public class SchematicExportWizardTest
{
    /**
     * Reads every entry of the archive fully into memory, keyed by entry name, so a test can
     * compare the set of names and each entry's bytes.
     */
    static Map<String, byte[]> entries(File zip) throws Exception
    {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        try (ZipFile zipFile = new ZipFile(zip))
        {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries()))
            {
                entries.put(entry.getName(), zipFile.getInputStream(entry).readAllBytes());
            }
        }
        return entries;
    }

    /**
     * Files.write with no options creates or truncates the file, so a repeated name replaces the
     * earlier text; the text is stored as UTF-8.
     */
    static File write(File folder, String name, String text) throws Exception
    {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void exportsTheSchematicAndItsPackageIntoTheTargetFolder() throws Exception
    {
        File source = TestSupport.newFolder();
        File target = TestSupport.newFolder();
        File sch = write(source, "amp.sch", "<schematic/>");
        write(source, "amp.spkg", "package");

        SchematicExportWizard wizard = new SchematicExportWizard();
        TestSupport.createDialog(wizard);
        IWizardPage[] pages = wizard.getPages();
        for (IWizardPage page : pages)
        {
            // An emptied field leaves its page incomplete with an information message.
            TestSupport.type(page.getControl(), "x");
            // Each page is checked in turn: after the field is emptied, the page must report
            // itself incomplete with an information-level message.
            TestSupport.type(page.getControl(), "");
            assertFalse(page.isPageComplete());
            assertEquals(IMessageProvider.INFORMATION, ((IMessageProvider) page).getMessageType());
        }
        // Page 0 takes the schematic file and page 1 the target folder; only once both hold valid
        // paths may the wizard finish.
        TestSupport.type(pages[0].getControl(), sch.getPath());
        TestSupport.type(pages[1].getControl(), target.getPath());
        assertTrue(wizard.canFinish());
        assertTrue(wizard.performFinish());
        TestSupport.close(wizard);

        // The archive is named after the schematic with the .spkg extension, so amp.sch in source
        // gives target/amp.spkg, holding amp.sch and the existing amp.spkg with their bytes
        // unchanged.
        Map<String, byte[]> entries = entries(new File(target, "amp.spkg"));
        assertEquals(Set.of("amp.sch", "amp.spkg"), entries.keySet());
        assertArrayEquals("<schematic/>".getBytes("UTF-8"), entries.get("amp.sch"));
        assertArrayEquals("package".getBytes("UTF-8"), entries.get("amp.spkg"));
    }

    @Test
    public void operationSkipsAMissingPackageAndFailsOnAMissingFolder() throws Exception
    {
        File source = TestSupport.newFolder();
        File target = TestSupport.newFolder();
        File sch = write(source, "amp.sch", "<schematic/>");
        Set<File> files = new HashSet<File>();
        files.add(sch);
        files.add(new File(source, "amp.spkg"));

        // The set names amp.spkg in source, which was never written, so the archive can only hold
        // amp.sch.
        ExportSchematicOperation op = new ExportSchematicOperation(files, new File(target, "amp.spkg"));
        op.run(new NullProgressMonitor());
        // The absent file is skipped without lowering the status: the status stays OK and just one
        // entry is written.
        assertTrue(op.getStatus().isOK());
        assertEquals(Set.of("amp.sch"), entries(new File(target, "amp.spkg")).keySet());

        // The target's parent folder "missing" is never created, so the archive cannot be opened
        // for writing.
        File missing = new File(new File(target, "missing"), "amp.spkg");
        try
        {
            new ExportSchematicOperation(files, missing).run(new NullProgressMonitor());
            fail("a missing target folder must end the operation");
        }
        catch (InvocationTargetException e)
        {
            // The expected message is the plugin's "ZipExport_cannotOpen" text with the cause's
            // own message bound into it.
            String expected = NLS.bind(SchematicPlugin.getDefault().getString("ZipExport_cannotOpen"), e.getCause().getMessage());
            assertEquals(expected, e.getMessage());
        }
        // The failed run must not leave a partial archive at the target path.
        assertFalse(missing.exists());
    }
}
