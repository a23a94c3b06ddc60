/*
 * Wizard page that takes the path of one source file, either typed or chosen in a file dialog
 * limited by the given extension patterns. The page counts as complete as soon as the path text is
 * non-empty. Every edit or browse selection re-runs validatePage. The import wizard reads the raw
 * text through getSourcePath when it finishes.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SchematicWizardSourcePage extends WizardPage {

	 private Text filePathField;
	 private Button fileBrowseButton;
	 /**
	  * Patterns handed to the file dialog, e.g. {"*.spkg"}; null means the dialog shows no filter.
	  */
	 private String[] extFilter;

	protected SchematicWizardSourcePage(String[] extFilter) {
		super("schematicExportSourcePage"); //$NON-NLS-1$
		// The wizard that adds this page replaces this title with its own after construction.
		setTitle(getString("_UI_SchematicExportWizard_label")); //$NON-NLS-1$
		setDescription(getString("_UI_SchematicSourcePage_description")); //$NON-NLS-1$
		
		// Starts incomplete so Next and Finish stay disabled until a path is present.
		setPageComplete(false);
		
		this.extFilter = extFilter;
	}

	 public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        container.setFont(parent.getFont());
        createResourceGroup(container);
        // Sets completion from the empty field. The hint this shows is cleared just below, so the
        // description appears on opening instead.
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
        layout.numColumns = 3;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
        container.setFont(font);
        Label resourcesLabel = new Label(container, SWT.WRAP);
        resourcesLabel.setText(getString("_UI_SchematicSourcePage_file")); //$NON-NLS-1$
        resourcesLabel.setFont(font);
        filePathField = new Text(container, SWT.SINGLE | SWT.BORDER);
        filePathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        filePathField.setFont(font);
        // A typed path counts as well as a browsed one.
        filePathField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validatePage();
            }
        });
        fileBrowseButton = new Button(container, SWT.PUSH);
        fileBrowseButton.setText(getString("_UI_CreateLinkedResourceGroup_browseButton")); //$NON-NLS-1$
        fileBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleFileBrowseButtonPressed();
            }
        });
    }

    protected void handleFileBrowseButtonPressed() {
        // SWT.SINGLE allows one file; open returns its full path, or null on cancel.
        FileDialog dialog = new FileDialog(filePathField.getShell(), SWT.OPEN | SWT.SINGLE);
        dialog.setText(getString("_UI_SchematicSourcePage_fileDialog")); //$NON-NLS-1$
        // Without a filter the dialog lists all files.
        if (extFilter != null) dialog.setFilterExtensions(extFilter);
        String selection = dialog.open();
        
        if (selection != null) {
        	filePathField.setText(selection);
        	validatePage();
        }
    }

    protected boolean validatePage() {
        // Before createControl there is no field, so the page stays incomplete.
        if (filePathField == null) return false;
        
        String path = filePathField.getText();

        // Only emptiness is checked: the file need not exist or match the filter, and the hint
        // appears as information rather than as an error.
        if (path == null || path.length() == 0) {
            setPageComplete(false);
            setMessage(getString("_UI_SchematicSourcePage_error_no_file"), INFORMATION); //$NON-NLS-1$
            return false;
        }

        setPageComplete(true);
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    public String getSourcePath() {
    	// Requires createControl to have run; the text is returned exactly as entered, with no
    	// trimming.
    	return filePathField.getText();
    }
    
	/**
	 * Resolves a string key through the plugin instance.
	 */
	private String getString(String string) {
		return SchematicPlugin.getDefault().getString(string);
	}

}
