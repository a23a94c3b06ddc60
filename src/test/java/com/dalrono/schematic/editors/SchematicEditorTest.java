/*
 * Tests the multi-page schematic editor on real files: reopening a .sch made by the New wizard
 * shows a Schematic and a Source page, the Source page edits and saves the output file, and Save
 * As moves both the editor and its diagram page to the new .sch. A second test opens a schematic
 * inside a workspace project through a platform resource URI and finds its Source page, and a
 * third checks that an input other than URIEditorInput is refused with a fixed message.
 */
package com.dalrono.schematic.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrono.diagram.editor.DiagramEditor;
import com.dalrono.schematic.tests.TestSupport;
import com.dalrono.source.editor.SrcEditor;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.After;
import org.junit.Test;

public class SchematicEditorTest
{
    @After
    public void closeEditors()
    {
        TestSupport.page().closeAllEditors(false);
    }

    @Test
    public void showsBothPagesSavesTheSourceAndSavesTheDiagramAs() throws Exception
    {
        File folder = TestSupport.newFolder();
        TestSupport.setOutputExtension("v");
        TestSupport.newSchematic(folder, "amp");
        // Closes the editor the wizard opened, so the open below reads amp.sch afresh and the
        // Source page loads the output file written next.
        TestSupport.page().closeAllEditors(false);
        File output = new File(folder, "amp.v");
        Files.write(output.toPath(), "module amp;".getBytes("UTF-8"));
        URI uri = URI.createFileURI(new File(folder, "amp.sch").getPath());
        SchematicEditor editor = (SchematicEditor) TestSupport.page().openEditor(new URIEditorInput(uri), SchematicEditor.ID);

        Control control = editor.getDiagramGraphicalViewer().getControl();
        // Climbs from the diagram viewer's control up its parents to the tab folder that holds the
        // editor's pages.
        while (!(control instanceof CTabFolder))
        {
            control = control.getParent();
        }
        CTabFolder pages = (CTabFolder) control;
        assertEquals(2, pages.getItemCount());
        assertEquals("Schematic", pages.getItem(0).getText());
        assertEquals("Source", pages.getItem(1).getText());
        SrcEditor source = TestSupport.sourceEditor(editor, output);
        IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
        assertEquals("module amp;", document.get());

        // The Properties view shows the diagram's page while Schematic is shown.
        PropertySheet properties = (PropertySheet) TestSupport.page().showView(IPageLayout.ID_PROP_SHEET);
        TestSupport.page().activate(editor);
        assertSame(editor.getAdapter(IPropertySheetPage.class), properties.getCurrentPage());

        // Inserting "// " at offset 0 turns "module amp;" into "// module amp;", which must make
        // the whole editor dirty and, after doSave, be what is on disk.
        document.replace(0, 0, "// ");
        assertTrue(editor.isDirty());
        editor.doSave(null);
        assertFalse(editor.isDirty());
        assertEquals("// module amp;", new String(Files.readAllBytes(output.toPath()), "UTF-8"));

        File copy = new File(TestSupport.newFolder(), "copy.sch");
        // Queued before doSaveAs because the keystrokes fire 2000 ms later, while the file dialog
        // blocks inside doSaveAs.
        TestSupport.answerFileDialog(copy.getPath());
        editor.doSaveAs();
        URI copyUri = URI.createFileURI(copy.getPath());
        assertEquals(copyUri, ((URIEditorInput) editor.getEditorInput()).getURI());
        // The diagram page's input must follow as well, not only the outer editor's.
        assertEquals(copyUri, ((URIEditorInput) editor.getAdapter(DiagramEditor.class).getEditorInput()).getURI());
        // Read in a separate resource set, so the check sees what was written to copy.sch and not
        // the editor's loaded objects.
        Diagram saved = (Diagram) new ResourceSetImpl().getResource(copyUri, true).getContents().get(0);
        assertEquals("com.dalrono.diagram.editor.DiagramEditorID", saved.getType());
    }

    @Test
    public void opensAWorkspaceResourceWithItsSourcePage() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("designs");
        project.create(null);
        project.open(null);
        TestSupport.setOutputExtension("v");
        TestSupport.newSchematic(project.getLocation().toFile(), "amp");
        TestSupport.page().closeAllEditors(false);
        // The files were written through java.io, so the workspace is refreshed before the
        // platform resource URI can resolve them.
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        URI uri = URI.createPlatformResourceURI("/designs/amp.sch", true);
        SchematicEditor editor = (SchematicEditor) TestSupport.page().openEditor(new URIEditorInput(uri), SchematicEditor.ID);
        assertNotNull(TestSupport.sourceEditor(editor, new File(project.getLocation().toFile(), "amp.v")));
    }

    @Test
    public void refusesAnInputThatIsNotAUriEditorInput() throws Exception
    {
        File file = new File(TestSupport.newFolder(), "amp.sch");
        try
        {
            // The expected message is the same text DiagramEditor.init uses for an input of the
            // wrong type.
            new SchematicEditor().init(null, new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile(file)));
            fail("only URIEditorInput is accepted");
        }
        catch (PartInitException e)
        {
            assertEquals("Invalid Input: Must be URIEditorInput", e.getMessage());
        }
    }
}
