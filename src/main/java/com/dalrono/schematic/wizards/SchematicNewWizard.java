/*
 * Creates a new schematic and opens it in the schematic editor. The schematic is a diagram file
 * holding a Circuit model object and its notation diagram, and an empty output file is placed
 * beside it. performFinish takes the schematic URI and output path from its single page and gets
 * the Circuit from getSemantic. It writes the model and diagram into one resource inside an EMF
 * transactional operation on a fresh editing domain. A failure at any stage returns false so the
 * wizard stays open: model or editor errors show a dialog, while save and file-creation errors are
 * logged.
 */
package com.dalrono.schematic.wizards;

import com.dalrono.diagram.model.ElementPackage;
import com.dalrono.diagram.util.DiagramEditorUtil;
import com.dalrono.schematic.SchematicPlugin;
import com.dalrono.schematic.editors.SchematicEditor;
import com.dalrono.schematic.i10n.Messages;

import java.io.File;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class SchematicNewWizard extends Wizard implements INewWizard {

	public static final String ID = "com.dalrono.schematic.wizards.SchematicNewWizardID";
	/**
	 * Extension without a leading dot; the page appends it to entered names and strips it when
	 * deriving the output file name.
	 */
	public static String FILE_SCHEMATIC_EXTENSION = "sch";
	
	private SchematicNewWizardPage page;
	protected IStructuredSelection selection;
	protected IWorkbench workbench;
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(Messages.SchematicWizard_label);
	}

	@Override
	public void addPages() {
		page = new SchematicNewWizardPage("filePage");
		page.setTitle(Messages.SchematicWizard_label);
		page.setDescription(Messages.SchematicWizard_description);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		final URI schematicURI = page.getSchematicURI();
		final IPath sourcePath = page.getSourcePath();
		// A new editing domain is made on every finish, and its resource set owns the resource
		// created below.
		final TransactionalEditingDomain domain = GMFEditingDomainFactory.getInstance().createEditingDomain();
		final ResourceSet resourceSet = domain.getResourceSet();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		// Null means no Circuit could be created; if an exception caused it, getSemantic has
		// already shown a dialog.
		final EObject semantic = getSemantic(workbenchWindow);
		if(null == semantic) return false;

		AbstractEMFOperation op = new AbstractEMFOperation(domain, Messages.DiagramEditorUtilNewDiagramOperation) {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				try {
					Resource resource = resourceSet.createResource(schematicURI);
					// The model object is added first so the diagram can be built for it. The
					// diagram is then inserted at index 0, so the saved file holds the diagram
					// followed by the model.
					resource.getContents().add(semantic);
					Diagram view = ViewService.createDiagram(semantic, "com.dalrono.diagram.editor.DiagramEditorID", new PreferencesHint("com.dalrono.diagram"));
					resource.getContents().add(0, view);
					resource.save(DiagramEditorUtil.getSaveOptions());
					if(semantic != null) semantic.eResource().save(DiagramEditorUtil.getSaveOptions());
				} catch(Exception e) {
					// Any failure while creating or saving is returned as an error status rather
					// than thrown.
					return new Status(IStatus.ERROR, "com.dalrono.schematic", IStatus.OK, e.getMessage(), e);
				}

				// Reached only when creating and saving both finished without an exception.
				return Status.OK_STATUS;
			}
		};

		try {
			// Runs doExecute inside a transaction on the domain; no progress is shown. A failed save
			// is logged below and keeps the wizard open.
			IStatus status = op.execute(new NullProgressMonitor(), null);
			// Turns a non-OK transaction status into an exception, so it is logged by the same
			// catch as file errors.
			if(!status.isOK()) throw new CoreException(status);

			// Create the specified file
			File sourceFile = sourcePath.toFile();
			
			// The output file is created only if absent and an existing one is left as is. Because
			// this runs after the schematic was saved, a failure here leaves the schematic on
			// disk.
			if(!sourceFile.exists()) sourceFile.createNewFile();
		} catch(Exception ex) {
			// Falls back to an empty message when the exception carries none.
			String message = ex.getMessage() != null ? ex.getMessage() : "";
			IStatus s = new Status(IStatus.ERROR, "com.dalrono.schematic", IStatus.OK, message, ex);
			SchematicPlugin.getDefault().getLog().log(s);
			return false;
		}
		
		IWorkbenchPage page = workbenchWindow.getActivePage();
		try {
			// Opens the schematic by its file URI; an existing output file does not prevent this.
			page.openEditor(new URIEditorInput(schematicURI), SchematicEditor.ID);
		} catch(PartInitException exception) {
			MessageDialog.openError(workbenchWindow.getShell(), Messages.OpenEditorError_label, exception.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Looks up the package registered under the namespace URI "model", or builds one when none is
	 * registered. It then asks the package factory for an instance of its "Circuit" class. Returns
	 * null when that classifier is missing or is not a class. On any exception it shows an error
	 * dialog and returns null.
	 */
	protected EObject getSemantic(IWorkbenchWindow workbenchWindow) {
		try {
			String nsURI = "model";
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
			if (null == ePackage) ePackage = new ElementPackage(nsURI);
			if (null == ePackage) return null;
			EClassifier classifier = ePackage.getEClassifier("Circuit");
			
			if(null == classifier || !(classifier instanceof EClass)) return null;
			EFactory factory = ePackage.getEFactoryInstance();
			return factory.create((EClass)classifier);
		} catch(Exception e) {
			MessageDialog.openError(workbenchWindow.getShell(), Messages.SemanticErrorCreation, e.getMessage());
			return null;
		}
	}	
	
}
