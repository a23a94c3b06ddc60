package com.dalrono.schematic.tests;

import static org.junit.Assert.assertTrue;

import com.dalrono.common.CommonPlugin;
import com.dalrono.schematic.editors.SchematicEditor;
import com.dalrono.schematic.wizards.SchematicNewWizard;
import com.dalrono.schematic.wizards.SchematicNewWizardPage;
import com.dalrono.source.editor.SrcEditor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * What the tests share: folders, wizard dialogs that are created but never opened, and the
 * schematic that the New wizard makes.
 */
public class TestSupport
{
    public static File newFolder() throws IOException
    {
        return Files.createTempDirectory("sch").toFile();
    }

    public static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Builds the wizard's dialog and page controls without opening it.
     */
    public static WizardDialog createDialog(IWorkbenchWizard wizard)
    {
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
        dialog.create();
        return dialog;
    }

    public static void close(IWizard wizard)
    {
        ((WizardDialog) wizard.getContainer()).close();
    }

    public static void setOutputExtension(String extension)
    {
        CommonPlugin.getDefault().getPreferenceStore().setValue("com.dalrono.preference.output_extension", extension);
    }

    /**
     * The New wizard's page, filled in with the folder and the name as a user types them.
     */
    public static SchematicNewWizardPage newWizardPage(SchematicNewWizard wizard, File folder, String name)
    {
        createDialog(wizard);
        SchematicNewWizardPage page = (SchematicNewWizardPage) wizard.getPage("filePage");
        page.setContainerFullPath(new Path(folder.getPath()));
        page.setResource(name);
        return page;
    }

    /**
     * Creates folder/name.sch and its output file through the New wizard, which opens the editor.
     */
    public static SchematicEditor newSchematic(File folder, String name)
    {
        SchematicNewWizard wizard = new SchematicNewWizard();
        newWizardPage(wizard, folder, name);
        assertTrue(wizard.performFinish());
        close(wizard);
        return (SchematicEditor) page().getActiveEditor();
    }

    /**
     * The editor's Source page, found by the output file it shows.
     */
    public static SrcEditor sourceEditor(SchematicEditor editor, File output)
    {
        return (SrcEditor) editor.findEditors(new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile(output)))[0];
    }

    /**
     * Answers the next native file dialog with the path, typed as a user would, then Enter.
     */
    public static void answerFileDialog(String path)
    {
        Display display = Display.getCurrent();
        display.timerExec(2000, () ->
        {
            key(display, SWT.CTRL, '\0', SWT.KeyDown);
            key(display, 0, 'a', SWT.KeyDown);
            key(display, 0, 'a', SWT.KeyUp);
            key(display, SWT.CTRL, '\0', SWT.KeyUp);
            for (char c : path.toCharArray())
            {
                key(display, 0, c, SWT.KeyDown);
                key(display, 0, c, SWT.KeyUp);
            }
            key(display, SWT.CR, SWT.CR, SWT.KeyDown);
            key(display, SWT.CR, SWT.CR, SWT.KeyUp);
        });
    }

    private static void key(Display display, int keyCode, char character, int type)
    {
        Event event = new Event();
        event.type = type;
        event.keyCode = keyCode;
        event.character = character;
        display.post(event);
    }

    /**
     * Types into the only text field of a wizard page.
     */
    public static void type(Control control, String text)
    {
        if (control instanceof Text)
        {
            ((Text) control).setText(text);
        }
        else if (control instanceof Composite)
        {
            for (Control child : ((Composite) control).getChildren())
            {
                type(child, text);
            }
        }
    }
}
