/*
 * Builds a wizard page with one row of label, text field and Browse button for a folder path, and
 * keeps the page's completion in step with whether that field holds any text. Typing and picking a
 * folder in the directory dialog both run validatePage, the only place completion and messages
 * change after construction. getTargetPath returns the text as it stands.
 */
package com.dalrono.schematic.wizards;

import com.dalrono.schematic.SchematicPlugin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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

/**
 * Page for choosing the target folder. It is complete as soon as the folder field is non-empty.
 */
public class SchematicWizardTargetPage extends WizardPage {

	private Text folderPathField;
	private Button folderBrowseButton;

	public SchematicWizardTargetPage() {
		super("schematicTargetPage"); //$NON-NLS-1$
		setDescription(getString("_UI_SchematicTargetPage_description")); //$NON-NLS-1$
		// Starts incomplete so the wizard cannot finish before createControl has run and validated
		// the field.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		container.setFont(parent.getFont());
		createResourceGroup(container);
		// Sets completion for the empty field; the information message it sets is then cleared
		// below.
		validatePage();
		// Show description on opening
		setErrorMessage(null);
		setMessage(null);
		setControl(container);
	}

	protected void createResourceGroup(Composite parent) {
		Font font = parent.getFont();
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns hold the label, the field that fills the remaining width, and the Browse
		// button on one row.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
		container.setFont(font);
		Label folderLabel = new Label(container, SWT.WRAP);
		folderLabel.setText(getString("_UI_SchematicTargetPage_folder")); //$NON-NLS-1$
		folderLabel.setFont(font);
		folderPathField = new Text(container, SWT.SINGLE | SWT.BORDER);
		folderPathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		folderPathField.setFont(font);
		// Every edit, typed or set by the Browse button, revalidates, so completion follows the
		// field text.
		folderPathField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		folderBrowseButton = new Button(container, SWT.PUSH);
		folderBrowseButton.setText(getString("_UI_CreateLinkedResourceGroup_browseButton")); //$NON-NLS-1$
		folderBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleFolderBrowseButtonPressed();
			}
		});
	}

	protected void handleFolderBrowseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(folderPathField.getShell());
		dialog.setText(getString("_UI_SchematicTargetPage_folderDialog")); //$NON-NLS-1$
		String selection = dialog.open();

		// The dialog returns null when cancelled, which leaves the field and the page state
		// untouched.
		if (selection != null) {
			folderPathField.setText(selection);
		}
	}

	protected boolean validatePage() {
		// Guards calls made before createResourceGroup has created the field.
		if (folderPathField == null) return false;

		String path = folderPathField.getText();

		// Only emptiness is checked here; the operations report a folder that cannot be used.
		if (path == null || path.length() == 0) {
			setPageComplete(false);
			// Shown as information rather than as an error, so an empty field reads as a prompt.
			setMessage(getString("_UI_SchematicTargetPage_error_no_folder"), INFORMATION); //$NON-NLS-1$
			return false;
		}

		setPageComplete(true);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Returns the raw field text; the wizards resolve the package name against it.
	 */
	public String getTargetPath() {
		// Needs createControl to have run, since the field is created there; whitespace and
		// relative paths are passed through as typed.
		return folderPathField.getText();
	}

	private String getString(String string) {
		return SchematicPlugin.getDefault().getString(string);
	}

}
