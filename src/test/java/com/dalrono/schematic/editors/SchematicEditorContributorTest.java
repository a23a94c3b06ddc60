/*
 * Tests that switching the active page of a schematic editor moves the six global action handlers
 * between the Source page's text editor actions and the diagram page's actions. With the Source
 * page active each handler is the text editor's own action, and Select All and Undo act on its
 * document; with the diagram active none of them is, and Undo and Redo come from the diagram's
 * ActionRegistry.
 */
package com.dalrono.schematic.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.dalrono.diagram.editor.DiagramEditor;
import com.dalrono.schematic.tests.TestSupport;
import com.dalrono.source.editor.SrcEditor;

import java.io.File;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.After;
import org.junit.Test;

public class SchematicEditorContributorTest
{
    /**
     * Order matters: index 0 is Undo and index 1 is Redo, which the registry checks below rely on.
     */
    private static final String[] IDS = {ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(),
        ActionFactory.DELETE.getId(), ActionFactory.SELECT_ALL.getId(), ActionFactory.FIND.getId(),
        ActionFactory.PRINT.getId()};

    @After
    public void closeEditors()
    {
        // false closes without prompting, discarding unsaved changes so each test starts with no
        // open editors.
        TestSupport.page().closeAllEditors(false);
    }

    @Test
    public void eachPageSwitchRetargetsTheGlobalActions() throws Exception
    {
        TestSupport.setOutputExtension("v");
        File folder = TestSupport.newFolder();
        SchematicEditor editor = TestSupport.newSchematic(folder, "amp");
        IActionBars bars = editor.getEditorSite().getActionBars();
        DiagramEditor diagram = editor.getAdapter(DiagramEditor.class);
        SrcEditor source = TestSupport.sourceEditor(editor, new File(folder, "amp.v"));

        editor.setActiveEditor(source);
        for (String id : IDS)
        {
            assertSame(id, source.getAction(id), bars.getGlobalActionHandler(id));
        }
        IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
        // Inserts 11 characters as one edit, so Select All should select all 11 and one Undo
        // should empty the document again.
        document.replace(0, 0, "module amp;");
        bars.getGlobalActionHandler(ActionFactory.SELECT_ALL.getId()).run();
        assertEquals(document.getLength(), ((ITextSelection) source.getSelectionProvider().getSelection()).getLength());
        bars.getGlobalActionHandler(ActionFactory.UNDO.getId()).run();
        assertEquals("", document.get());

        editor.setActiveEditor(diagram);
        IAction[] handlers = new IAction[IDS.length];
        for (int i = 0; i < IDS.length; i++)
        {
            handlers[i] = bars.getGlobalActionHandler(IDS[i]);
            // None of the six handlers may still be the text editor's action once the diagram page
            // is active.
            assertNotSame(IDS[i], source.getAction(IDS[i]), handlers[i]);
        }
        ActionRegistry registry = diagram.getAdapter(ActionRegistry.class);
        assertSame(registry.getAction(ActionFactory.UNDO.getId()), handlers[0]);
        assertSame(registry.getAction(ActionFactory.REDO.getId()), handlers[1]);

        // Selecting the active page again leaves every handler as it was.
        editor.setActiveEditor(diagram);
        for (int i = 0; i < IDS.length; i++)
        {
            assertSame(IDS[i], handlers[i], bars.getGlobalActionHandler(IDS[i]));
        }
    }
}
