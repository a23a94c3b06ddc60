/*
 * Wizard page that collects a parent folder on the local file system and a file name for a new
 * schematic, then derives the schematic URI and the output file path from them. Each field edit
 * calls validateControls, which resets the problem state and checks the folder, then the name,
 * then the combined path. The reason for the last failed check goes into problemType and
 * problemMessage, and page completion is set from the outcome. The schematic extension is added to
 * a name that lacks it, both when the name is read and when the name field loses focus. The fields
 * exist only after createControl, so the URI and path getters must be called after the page is
 * built.
 */
package com.dalrono.schematic.wizards;

import com.dalrono.common.CommonPlugin;
import com.dalrono.schematic.i10n.Messages;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.regex.Matcher;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SchematicNewWizardPage extends WizardPage {

	/**
	 * Problem codes from validation. They are exposed through getProblemType and
	 * getProblemMessage; validateControls itself does not set the page's error message.
	 */
	public static final int PROBLEM_NONE = 0;
	public static final int PROBLEM_RESOURCE_EMPTY = 1;
	public static final int PROBLEM_RESOURCE_EXIST = 2;
	public static final int PROBLEM_PATH_INVALID = 4;
	public static final int PROBLEM_CONTAINER_EMPTY = 5;
	public static final int PROBLEM_PROJECT_DOES_NOT_EXIST = 6;
	public static final int PROBLEM_NAME_INVALID = 7;
	public static final int PROBLEM_PATH_OCCUPIED = 8;

	private IPath initialContainerFullPath;
	/**
	 * Whether a file already at the full path is accepted; it is false unless
	 * setAllowExistingResources is called.
	 */
	private boolean initialAllowExistingResources;
	private String initialFileName;
	/**
	 * Stored without a dot; every place that uses it prefixes "." itself.
	 */
	private String initialFileExtension = SchematicNewWizard.FILE_SCHEMATIC_EXTENSION;

	private Text containerNameField;
	private Text resourceNameField;
	private Button containerBrowseButton;
	/**
	 * Reset to empty at the start of every validateControls run, and left empty for some failures
	 * such as a directory at the full path.
	 */
	private String problemMessage = "";
	private int problemType = PROBLEM_NONE;

	/**
	 * Creates a new instance of the page.
	 * 
	 */
	public SchematicNewWizardPage(final String pageName) {
		super(pageName);
		// Starts incomplete so Finish is disabled until validation passes.
		setPageComplete(false);
	}

	/**
	 * Builds the page controls and runs the initial validation.
	 */
	public void createControl(final Composite parent) {
		initializeDialogUnits(parent);
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		container.setFont(parent.getFont());
		createResourceGroup(container);
		// Sets the initial completion state from any preset folder and name before the controls
		// are shown.
		validatePage();
		// Show description on opening
		setErrorMessage(null);
		setMessage(null);
		setControl(container);
	}

	/**
	 * Creates the resource group. This consists of the parent folder field
	 * with its browse button and a text field containing the file name.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createResourceGroup(final Composite parent) {
		Font font = parent.getFont();
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
		container.setFont(font);
		Label resourcesLabel = new Label(container, SWT.WRAP);
		resourcesLabel.setText("Parent folder:");
		resourcesLabel.setFont(font);
		containerNameField = new Text(container, SWT.SINGLE | SWT.BORDER);
		containerNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerNameField.setFont(font);
		// The preset folder is written before the modify listener is attached, so this line alone
		// triggers no validation.
		if(initialContainerFullPath != null) containerNameField.setText(initialContainerFullPath.toString());
		containerNameField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				validateControls();
			}
		});
		containerBrowseButton = new Button(container, SWT.PUSH);
		containerBrowseButton.setText("Browse");
		containerBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				handleContainerBrowseButtonPressed();
			}
		});
		Label label = new Label(container, SWT.NONE);
		label.setText("File name:");
		label.setFont(font);
		resourceNameField = new Text(container, SWT.BORDER);
		resourceNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourceNameField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				validateControls();
			}
		});
		// Set after the modify listener is attached, so a preset name is validated as soon as it
		// is written.
		if(initialFileName != null) resourceNameField.setText(initialFileName);
		resourceNameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				handleResourceNameFocusLostEvent();
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		resourceNameField.setLayoutData(data);
		resourceNameField.setFont(font);
		// Covers the case where no preset name fired the listener, so completion reflects the
		// starting field contents.
		validateControls();
	}

	private void handleResourceNameFocusLostEvent() {
		// Rewrites the field with the extension, e.g. "amp" becomes "amp.sch"; an empty name or
		// one already ending in ".sch" is left alone.
		if(useResourceExtension()) {
			setResource(resourceNameField.getText() + "." + initialFileExtension);
		}
	}

	/**
	 * Open an appropriate directory browser
	 */
	protected void handleContainerBrowseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(containerNameField.getShell());
		dialog.setText(Messages.CreateContainerResourceGroup_targetSelectionTitle);
		// Null when the dialog is cancelled, in which case the field keeps its current text.
		String selection = dialog.open();

		if(selection != null) {
			containerNameField.setText(selection);
			validateControls();
		}
	}

	public void setContainerFullPath(IPath path) {
		// The path is written only when the field exists and the path is non-null; validation runs
		// either way and returns false at once before the controls exist.
		if(containerNameField != null) if(path != null) containerNameField.setText(path.toString());
		validateControls();
	}

	public void setResource(String value) {
		// Requires createControl to have run, unlike setFileName, which ignores calls made before
		// the field exists.
		resourceNameField.setText(value);
		validateControls();
	}

	public void setAllowExistingResources(boolean value) {
		// Affects only later validation runs; it does not trigger one itself.
		initialAllowExistingResources = value;
	}

	public void setFileName(String s) {
		if(resourceNameField != null) {
			resourceNameField.setText(s);
			validateControls();
		}
	}

	public Text getResourceNameField() {
		return resourceNameField;
	}

	/**
	 * Returns the container path entered into this resource group.
	 * Returns null if no container path has been entered.
	 * 
	 * @return the absolute container path, or <code>null</code> if none is entered
	 */
	public IPath getContainerFullPath() {
		String pathName = containerNameField.getText();
		if(pathName == null) return null;
		if(pathName.length() >= 1) {
			// TextProcessor.deprocess removes display markers that may have been added for
			// bidirectional text. makeAbsolute then gives a relative entry a leading separator,
			// e.g. "out" becomes "/out".
			IPath path = new Path(TextProcessor.deprocess(pathName));
			return path.makeAbsolute();
		} else return null;
	}

	/**
	 * Returns the file name entered into this resource group, with the
	 * schematic extension appended if it is missing.
	 * 
	 * @return the file name
	 */
	public String getFileName() {
		// Before the controls exist, this returns the preset name as stored, without adding the
		// extension.
		if(resourceNameField == null) return initialFileName;
		String resource = resourceNameField.getText();
		if(useResourceExtension()) return resource + "." + initialFileExtension;
		else return resource;
	}

	/**
	 * True only for a non-empty name that does not already end with the dotted extension. For
	 * example, "amp" gives true, while "amp.sch" and "" give false. The match is case-sensitive,
	 * so "amp.SCH" also gives true.
	 */
	private boolean useResourceExtension() {
		String resource = resourceNameField.getText();
		if((initialFileExtension != null) && (initialFileExtension.length() > 0)) {
			if((resource.length() > 0) && (!resource.endsWith("." + initialFileExtension))) return true;
		}
		return false;
	}

	/**
	 * Validates the fields on this page and updates the page completion
	 * state accordingly.
	 * 
	 * @return <code>true</code> if all fields on this page are valid,
	 *         <code>false</code> otherwise
	 */
	protected boolean validateControls() {
		// Returns false while the page has no controls, leaving completion unchanged.
		if(containerNameField == null) return false;
		problemType = PROBLEM_NONE;
		problemMessage = "";
		// The checks short-circuit: a folder failure skips the name check. The full path is built
		// only after both pass, so getContainerFullPath is non-null there.
		if(validateContainer() && validateResourceName()) {

			IPath path = getContainerFullPath().append(getFileName());
			boolean pageComplete = validateFullResourcePath(path);
			setPageComplete(pageComplete);
			return pageComplete;
		}
		setPageComplete(false);
		return false;
	}

	protected boolean validateContainer() {
		IPath path = getContainerFullPath();
		if(path == null) {
			problemType = PROBLEM_CONTAINER_EMPTY;
			problemMessage = Messages.ResourceGroup_folderEmpty;
			return false;
		}

		// Queries the local file system directly, so the folder does not have to be inside the
		// workspace.
		IFileStore store = EFS.getLocalFileSystem().getStore(path);
		IFileInfo info = store.fetchInfo();

		if(!info.exists()) {
			problemType = PROBLEM_PROJECT_DOES_NOT_EXIST;
			problemMessage = Messages.ResourceGroup_noDirectory;
			return false;
		}

		// For example, an existing regular file entered as the folder is reported as occupied.
		if(!info.isDirectory()) {
			problemType = PROBLEM_PATH_OCCUPIED;
			problemMessage = Messages.ResourceGroup_pathOccupied;
			return false;
		}
		return true;
	}

	protected boolean validateFullResourcePath(IPath resourcePath) {
		IFileStore store = EFS.getLocalFileSystem().getStore(resourcePath);
		IFileInfo info = store.fetchInfo();

		// A directory at the full path always blocks completion, whatever the allow-existing flag
		// says.
		if(info.getError() == IFileInfo.NONE) {
			if(info.isDirectory()) {
				problemType = PROBLEM_PATH_INVALID;
				return false;
			}
		}
		// When this flag is clear, an existing file at the full path blocks completion; when it is
		// set, an existing file is accepted.
		if(!initialAllowExistingResources) {
			// Checked through java.io.File, so any existing entry at that path counts.
			if(resourcePath.toFile().exists()) {
				problemType = PROBLEM_RESOURCE_EXIST;
				// The message names the file with its extension, e.g. "amp.sch".
				problemMessage = NLS.bind(Messages.ResourceGroup_nameExists, getFileName());
				return false;
			}
		}
		return true;
	}

	protected boolean validateResourceName() {
		String resourceName = getFileName();
		// getFileName adds the extension only to non-empty text, so an empty field is still empty
		// here.
		if(resourceName.isEmpty()) {
			problemType = PROBLEM_RESOURCE_EMPTY;
			problemMessage = Messages.ResourceGroup_emptyName;
			return false;
		}
		try {
			// Only the platform's path syntax is checked; a name the platform rejects, such as one
			// with a NUL character, fails here, and nothing is created.
			Paths.get(resourceName);
		} catch(InvalidPathException | NullPointerException ex) {
			problemType = PROBLEM_NAME_INVALID;
			problemMessage = NLS.bind(Messages.ResourceGroup_invalidFilename, resourceName);
			return false;
		}
		return true;
	}

	/**
	 * Validates the page by delegating to <code>validateControls</code>.
	 * 
	 * @return <code>true</code> if the page is valid
	 */
	protected boolean validatePage() {
		// Kept as a separate entry point; it behaves exactly like validateControls.
		return validateControls();
	}

	public String getProblemMessage() {
		return problemMessage;
	}

	public int getProblemType() {
		return problemType;
	}
	
	public URI getSchematicURI() {
		// The folder field must hold text, since getContainerFullPath returns null for an empty
		// field.
		IPath path = this.getContainerFullPath().append(this.getFileName());
		// toOSString yields native separators before the path is turned into a file URI.
		return URI.createFileURI(path.toOSString());
	}
	
	/**
	 * Output file beside the schematic, with the extension from preferences. For example,
	 * "amp.sch" with preference "net" gives "amp.net", and an empty preference gives "amp". Only
	 * the ".sch" suffix is replaced.
	 */
	public IPath getSourcePath() {
		// Load preference store
		IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
		// A preference store returns an empty string for an unset key, which makes the output file
		// name have no extension.
		String extension = store.getString("com.dalrono.preference.output_extension");
		
		// Normalises "net" to ".net"; an empty value stays empty, so ".sch" is simply removed.
		if(extension.length() > 0 && !extension.startsWith(".")) {
			extension = "." + extension;
		}

		// quoteReplacement makes characters such as "$" or "\" in the preference literal text.
		// Only a trailing ".sch" is replaced, e.g. "amp.sch" becomes "amp.net".
		return getContainerFullPath().append(getFileName().replaceFirst("\\." + SchematicNewWizard.FILE_SCHEMATIC_EXTENSION + "$", Matcher.quoteReplacement(extension)));
	}
	
}
