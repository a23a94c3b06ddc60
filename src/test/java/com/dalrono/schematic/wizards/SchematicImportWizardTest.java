/*
 * Tests the schematic import wizard and ImportSchematicOperation, using archives made by
 * ExportSchematicOperation or written by hand. The wizard test creates a schematic, exports it,
 * and types the archive path and a destination folder into the two pages. The extracted file must
 * match the source bytes, and the active editor must be a SchematicEditor on that extracted file.
 * The operation test checks that an entry with a parent-folder path is not written outside the
 * destination. It also checks that a second import keeps files already present and reports them in
 * a WARNING status, and that a missing archive ends in an ERROR status or an exception. The @After
 * hook closes editors without saving, so each test starts with none open.
 */
package com.dalrono.schematic.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrono.schematic.editors.SchematicEditor;
import com.dalrono.schematic.tests.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.wizard.IWizardPage;
import org.junit.After;
import org.junit.Test;

public class SchematicImportWizardTest
{
    @After
    public void closeEditors()
    {
        // Passing false closes every editor without saving, so one test's editors cannot be taken
        // for the active editor of the next.
        TestSupport.page().closeAllEditors(false);
    }

    @Test
    public void importsThePackageAndOpensTheSchematic() throws Exception
    {
        File source = TestSupport.newFolder();
        File out = TestSupport.newFolder();
        File in = TestSupport.newFolder();
        TestSupport.newSchematic(source, "amp");
        // The editor that newSchematic opened is closed, so the active editor checked later can
        // only be the one the import opens.
        TestSupport.page().closeAllEditors(false);
        File sch = new File(source, "amp.sch");
        new ExportSchematicOperation(Set.of(sch), new File(out, "amp.spkg")).run(new NullProgressMonitor());

        SchematicImportWizard wizard = new SchematicImportWizard();
        TestSupport.createDialog(wizard);
        IWizardPage[] pages = wizard.getPages();
        TestSupport.type(pages[0].getControl(), new File(out, "amp.spkg").getPath());
        TestSupport.type(pages[1].getControl(), in.getPath());
        assertTrue(wizard.performFinish());
        TestSupport.close(wizard);

        File imported = new File(in, "amp.sch");
        // The extracted schematic must be byte-for-byte the one that was exported.
        assertArrayEquals(Files.readAllBytes(sch.toPath()), Files.readAllBytes(imported.toPath()));
        SchematicEditor editor = (SchematicEditor) TestSupport.page().getActiveEditor();
        // The editor input must point at the extracted copy in the destination folder, not at the
        // source schematic.
        assertEquals(URI.createFileURI(imported.getPath()), ((URIEditorInput) editor.getEditorInput()).getURI());
    }

    @Test
    public void operationKeepsExistingFilesStaysInsideTheFolderAndFailsOnAMissingArchive() throws Exception
    {
        File out = TestSupport.newFolder();
        // The destination is a subfolder, so "../evil.sch" would resolve into its parent, a folder
        // the test can inspect.
        File in = new File(TestSupport.newFolder(), "in");
        in.mkdir();
        File archive = new File(out, "amp.spkg");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive)))
        {
            // Each entry holds its own name as UTF-8, so the extracted amp.sch must contain the
            // text "amp.sch".
            for (String name : new String[] {"amp.sch", "amp.spkg", "../evil.sch"})
            {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }

        ImportSchematicOperation first = new ImportSchematicOperation(archive, in.toPath());
        first.run(new NullProgressMonitor());
        assertTrue(first.getStatus().isOK());
        assertArrayEquals("amp.sch".getBytes("UTF-8"), Files.readAllBytes(new File(in, "amp.sch").toPath()));
        // The entry "../evil.sch" must not be written to the parent folder.
        assertFalse(new File(in.getParentFile(), "evil.sch").exists());

        // The extracted file is changed before the second run, so any overwrite would show in its
        // contents.
        Files.write(new File(in, "amp.sch").toPath(), "edited".getBytes("UTF-8"));
        ImportSchematicOperation again = new ImportSchematicOperation(archive, in.toPath());
        again.run(new NullProgressMonitor());
        IStatus status = again.getStatus();
        assertEquals(IStatus.WARNING, status.getSeverity());
        // Both amp.sch and amp.spkg already exist, so the second run gives two child statuses, in
        // entry order, each naming its file.
        assertEquals(2, status.getChildren().length);
        assertTrue(status.getChildren()[0].getMessage().contains("amp.sch"));
        assertTrue(status.getChildren()[1].getMessage().contains("amp.spkg"));
        // The edited text survives, so the second import skipped the existing amp.sch.
        assertArrayEquals("edited".getBytes("UTF-8"), Files.readAllBytes(new File(in, "amp.sch").toPath()));

        ImportSchematicOperation missing = new ImportSchematicOperation(new File(out, "none.spkg"), in.toPath());
        // A missing archive passes the test either way: the run sets an ERROR status or throws.
        try
        {
            missing.run(new NullProgressMonitor());
            assertEquals(IStatus.ERROR, missing.getStatus().getSeverity());
        }
        catch (InvocationTargetException e)
        {
            // A missing archive may also end the run.
        }
    }
}
