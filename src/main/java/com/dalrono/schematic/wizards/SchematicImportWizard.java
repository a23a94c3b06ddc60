/*
 * Imports a schematic package into a chosen folder and opens the resulting schematic in the
 * schematic editor. The wizard shows a source page that browses for "*.spkg" files, followed by a
 * target page. On finish it reads both paths and runs an ImportSchematicOperation in the wizard
 * container with a cancellable progress monitor. Only if that succeeds does it open the derived
 * ".sch" file. init must run before finish, because openEditor uses the workbench that init
 * stores.
 */
package com.dalrono.schematic.wizards;

import com.dalrono.schematic.SchematicPlugin;
import com.dalrono.schematic.editors.SchematicEditor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class SchematicImportWizard extends Wizard implements IImportWizard {

	private SchematicWizardSourcePage sourcePage;
	private SchematicWizardTargetPage targetPage;
	private IWorkbench workbench;

	public SchematicImportWizard() {
		super();
		// Reuses the settings section stored under this key, adding it only when it is absent, so
		// setDialogSettings always gets a non-null section.
		IDialogSettings workbenchSettings = SchematicPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("ZipFileImportWizard");
		if (section == null) {
			section = workbenchSettings.addNewSection("ZipFileImportWizard");
		}
		setDialogSettings(section);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		setWindowTitle(getString("SchematicImport"));
		setDefaultPageImageDescriptor(SchematicPlugin.getBundledImageDescriptor("full/wizban/importdevice_wiz.png")); //$NON-NLS-1$
		// Needed because executeImportOperation runs the operation through the container, which
		// shows progress only when this is set.
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void addPages() {
		super.addPages();
		// The filter applies only to the browse dialog; a path typed into the source field is not
		// checked against it.
		sourcePage = new SchematicWizardSourcePage(new String[] {"*.spkg"});
		sourcePage.setTitle(getString("_UI_SchematicWizard_label"));
		addPage(sourcePage);
		
		targetPage = new SchematicWizardTargetPage();
		targetPage.setTitle(getString("_UI_SchematicWizard_label"));
		addPage(targetPage);
	}

	@Override
	public boolean performFinish() {
		// This is the raw text of the source field, and its page only requires that text to be
		// non-empty.
		String source = sourcePage.getSourcePath();
		String target = targetPage.getTargetPath();
		
		File sourceFile = Paths.get(source).toFile();
		Path targetPath = Paths.get(target);
		
		// False comes from cancellation, an exception, or a non-warning problem status, and
		// returning false keeps the wizard open.
		boolean success = executeImportOperation(new ImportSchematicOperation(sourceFile, targetPath));
		
		if(success) {
			openEditor(sourceFile, targetPath);
			return true;
		}
		return false;
	}

	private void openEditor(File sourceFile, Path targetPath) {
		String filename = sourceFile.getName();
		// The editor file is derived from the package name, e.g. "amp.spkg" in target "/out" gives
		// "/out/amp.sch". Only the ".spkg" suffix is replaced.
		filename = filename.replaceFirst("\\.spkg$", ".sch");

        Path filePath = targetPath.resolve(filename);

        // Relies on init having stored the workbench and on an active window and page existing
        // when Finish is pressed.
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();

        URI uri = URI.createFileURI(filePath.toString());
        URIEditorInput input = new URIEditorInput(uri);

        // If the editor fails to open, the exception is swallowed and the wizard still closes as
        // finished.
        try {
            page.openEditor(input, SchematicEditor.ID, true);
        } catch (PartInitException e) {
        }
	}
	
	private  boolean executeImportOperation(
			ImportSchematicOperation op) {
		try {
			// fork=true runs the operation off the UI thread and cancelable=true lets the user
			// cancel; a cancel arrives as InterruptedException, and anything the operation throws
			// arrives wrapped in InvocationTargetException.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			displayErrorDialog(e.getMessage());
			return false;
		}
		
		// The operation's own status is checked after it ran. For example, a WARNING status shows
		// the problems dialog and still returns true, while ERROR or CANCEL returns false.
		IStatus status = op.getStatus();
		if (!status.isOK()) {
			ErrorDialog.openError(getContainer().getShell(),
					getString("DataTransfer_importProblems"), //$NON-NLS-1$
							null, // no special message
							status);
			return status.getSeverity() == IStatus.WARNING;
		}
		
		return true;
	}
	
	/**
	 * Shows a plain error dialog with a fixed title over the wizard's shell.
	 */
	protected void displayErrorDialog(String message) {
		MessageDialog.openError(getContainer().getShell(), "Import Problems", message); //$NON-NLS-1$
	}
	
	private String getString(String string) {
		return SchematicPlugin.getDefault().getString(string);
	}
	
}
