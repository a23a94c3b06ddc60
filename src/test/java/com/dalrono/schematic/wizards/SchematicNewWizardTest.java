/*
 * Tests the new-schematic wizard through TestSupport helpers. A created schematic is read back in
 * a fresh resource set. It must hold exactly a notation Diagram followed by a Circuit object that
 * the diagram refers to, and an empty output file with the configured extension must sit beside
 * it. The page's validation is checked case by case through getProblemType. A schematic that
 * cannot be saved must make performFinish return false and write no output file. The last test
 * checks that the output name only appends the configured extension, so dots elsewhere in the
 * folder or name are left alone.
 */
package com.dalrono.schematic.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrono.schematic.editors.SchematicEditor;
import com.dalrono.schematic.tests.TestSupport;

import java.io.File;

import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class SchematicNewWizardTest
{
    @After
    public void closeEditors()
    {
        TestSupport.page().closeAllEditors(false);
    }

    @Test
    public void writesTheSchematicAndItsOutputFileAndOpensTheEditor() throws Exception
    {
        File folder = TestSupport.newFolder();
        // With the output extension set to "v", the schematic "amp" gets the output file amp.v.
        TestSupport.setOutputExtension("v");
        SchematicEditor editor = TestSupport.newSchematic(folder, "amp");

        File sch = new File(folder, "amp.sch");
        // Read back in a fresh resource set, as a new session would.
        Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(sch.getPath()), true);
        // Exactly two root objects: the diagram first and the circuit second.
        assertEquals(2, resource.getContents().size());
        Diagram diagram = (Diagram) resource.getContents().get(0);
        EObject circuit = resource.getContents().get(1);
        assertEquals("com.dalrono.diagram.editor.DiagramEditorID", diagram.getType());
        assertEquals("Circuit", circuit.eClass().getName());
        // The diagram's element must be the very circuit object held in the same resource, not a
        // copy.
        assertSame(circuit, diagram.getElement());

        File output = new File(folder, "amp.v");
        assertTrue(output.isFile());
        // The output file is created empty: its length is zero.
        assertEquals(0, output.length());
        assertEquals(URI.createFileURI(sch.getPath()), ((URIEditorInput) editor.getEditorInput()).getURI());
    }

    @Test
    public void pageRulesLeaveThePageIncomplete() throws Exception
    {
        File folder = TestSupport.newFolder();
        File file = new File(folder, "plain.txt");
        file.createNewFile();
        new File(folder, "old.sch").createNewFile();
        new File(folder, "dir.sch").mkdir();
        // Each row gives the folder, the name and the expected problem. The rows cover an empty
        // name, a folder that does not exist, a plain file given as the folder, a name whose .sch
        // file exists, and a name whose .sch path is a directory.
        Object[][] cases = {
            {folder, "", SchematicNewWizardPage.PROBLEM_RESOURCE_EMPTY},
            {new File(folder, "missing"), "amp", SchematicNewWizardPage.PROBLEM_PROJECT_DOES_NOT_EXIST},
            {file, "amp", SchematicNewWizardPage.PROBLEM_PATH_OCCUPIED},
            {folder, "old", SchematicNewWizardPage.PROBLEM_RESOURCE_EXIST},
            {folder, "dir", SchematicNewWizardPage.PROBLEM_PATH_INVALID},
        };
        for (Object[] c : cases)
        {
            SchematicNewWizard wizard = new SchematicNewWizard();
            SchematicNewWizardPage page = TestSupport.newWizardPage(wizard, (File) c[0], (String) c[1]);
            assertFalse(page.isPageComplete());
            assertEquals(c[2], page.getProblemType());
            // Each case gets its own wizard, which is closed before the next one is built.
            TestSupport.close(wizard);
        }

        // A page that allows existing files takes the existing schematic, typed folder and all.
        SchematicNewWizard wizard = new SchematicNewWizard();
        TestSupport.createDialog(wizard);
        SchematicNewWizardPage page = (SchematicNewWizardPage) wizard.getPage("filePage");
        // With existing resources allowed, "old" passes even though old.sch exists.
        page.setAllowExistingResources(true);
        // After the name is set, the folder path is typed into the second child of the name
        // field's parent, the text that the page reads as its folder.
        page.setResource("old");
        ((Text) page.getResourceNameField().getParent().getChildren()[1]).setText(folder.getPath());
        assertTrue(page.isPageComplete());
        TestSupport.close(wizard);
    }

    @Test
    public void aSchematicThatCannotBeSavedKeepsTheWizardOpen() throws Exception
    {
        File folder = TestSupport.newFolder();
        // A directory takes the place of amp.sch, so saving the schematic fails.
        new File(folder, "amp.sch").mkdir();
        SchematicNewWizard wizard = new SchematicNewWizard();
        TestSupport.newWizardPage(wizard, folder, "amp");
        assertFalse(wizard.performFinish());
        // The output file is not written when the save fails.
        assertFalse(new File(folder, "amp.v").exists());
        TestSupport.close(wizard);
    }

    @Test
    public void onlyTheExtensionAtTheEndIsSwapped() throws Exception
    {
        // The folder itself ends in ".sch", and the name contains ".schematic". Neither is taken
        // for the extension.
        File folder = new File(TestSupport.newFolder(), "lib.sch");
        folder.mkdir();
        TestSupport.setOutputExtension("v");
        SchematicEditor editor = TestSupport.newSchematic(folder, "amp.schematic");
        // The name "amp.schematic" with extension "v" gives amp.schematic.v: the configured
        // extension is appended to the whole name.
        File output = new File(folder, "amp.schematic.v");
        assertTrue(output.isFile());
        // TestSupport.sourceEditor must find a source editor for the output file alongside the
        // schematic editor.
        assertNotNull(TestSupport.sourceEditor(editor, output));
    }
}
