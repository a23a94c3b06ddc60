package com.dalrono.schematic.wizards;

import com.dalrono.schematic.SchematicPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Export wizard that packages a .sch file and its .spkg sibling into an archive in the chosen
 * target directory.
 */
public class SchematicExportWizard extends Wizard implements IExportWizard
{
    /** The source wizard page */
    private SchematicWizardSourcePage sourcePage;

    /** The target wizard page. */
    private SchematicWizardTargetPage targetPage;

    /**
     * Constructs a wizard for exporting a schematic to a file.
     */
    public SchematicExportWizard()
    {
        IDialogSettings workbenchSettings = SchematicPlugin.getDefault().getDialogSettings();
        // Settings persist under this section, which is created on first use.
        IDialogSettings section = workbenchSettings.getSection("ZipFileExportWizard"); //$NON-NLS-1$
        if (section == null)
        {
            section = workbenchSettings.addNewSection("ZipFileExportWizard"); //$NON-NLS-1$
        }
        setDialogSettings(section);
    }

    /**
     * Configures the target wizard according to the arguments.
     * 
     * @param workbench
     *            - wizard for preferences and settings.
     * @param selection
     *            - wizard selections.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        setWindowTitle(getString("SchematicExport")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(SchematicPlugin.getBundledImageDescriptor("full/wizban/exportdevice_wiz.png")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
    }

    /**
     * Adds the source and target pages to the wizard.
     */
    public void addPages()
    {
        super.addPages();

        // The source page lists only .sch files.
        sourcePage = new SchematicWizardSourcePage(new String[]{"*.sch"});
        sourcePage.setTitle(getString("_UI_SchematicWizard_label")); //$NON-NLS-1$
        addPage(sourcePage);

        targetPage = new SchematicWizardTargetPage();
        targetPage.setTitle(getString("_UI_SchematicWizard_label")); //$NON-NLS-1$
        addPage(targetPage);
    }

    /**
     * Exports the File(s) specified in the source page of the wizard.
     * @return whether the files were successfully exported
     */
    public boolean performFinish()
    {
        String source = sourcePage.getSourcePath();
        String target = targetPage.getTargetPath();
        
        // getExportFiles always returns two entries, so this branch runs for any source path.
        Set<File> filesToExport = getExportFiles(source);
        if(filesToExport != null && filesToExport.size() > 0){
            //figure out the intended name of the file we are storing to
            List<File> list = new ArrayList<File>(filesToExport);
            // HashSet order is unspecified, but either entry gives the same name: "amp.sch" and
            // "amp.spkg" both yield "amp.spkg".
            File file = list.get(0);
            String name = file.getName();
            name = name.replaceFirst("\\.sch$", ".spkg");
            Path destinationPath = Paths.get(target).resolve(name);
                       
            return executeExportOperation(new ExportSchematicOperation(filesToExport, destinationPath.toFile()));
        }
        
        // With nothing to export, the wizard still finishes.
        return true;
    }

    /*
     * Perform execution of the passed ExportOperation.
     * Answer a boolean indicating success.
     */
    private boolean executeExportOperation(ExportSchematicOperation op)
    {
        try
        {
            // Runs in a forked thread and allows cancellation, which arrives here as
            // InterruptedException.
            getContainer().run(true, true, op);
        }
        catch (InterruptedException e)
        {
            // On cancellation the wizard stays open.
            return false;
        }
        catch (InvocationTargetException e)
        {
            displayErrorDialog(e.getMessage());
            return false;
        }

        IStatus status = op.getStatus();
        // Any recorded per-file error is shown and keeps the wizard open.
        if (!status.isOK())
        {
            ErrorDialog.openError(getContainer().getShell(), getString("DataTransfer_exportProblems"), null, status); //$NON-NLS-1$
            return false;
        }

        return true;
    }

     /**
      * Get the file paths for the package export.
      * @param source - the path to the schematic source file.
      * @return the set of files to export as a package.
      */
     private Set<File> getExportFiles(String source)
     {
         Set<File> files = new HashSet<File>();
         File schFile = Paths.get(source).toFile();
         files.add(schFile);
         // Adds the .spkg sibling. If that file does not exist, exportFile skips it.
         source = source.replaceFirst("\\.sch$", ".spkg"); 
         File spkgFile = Paths.get(source).toFile();
         files.add(spkgFile);
         
         return files;
     }

    /**
     * Displays the given message in an error dialog. Will be displayed
     * synchronously.
     */
    protected void displayErrorDialog(String message)
    {
        MessageDialog.openError(getContainer().getShell(), "Export Problems", message);
    }

    private String getString(String string) {
        return SchematicPlugin.getDefault().getString(string);
    }
}
