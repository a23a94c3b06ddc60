package com.dalrono.schematic.wizards;

import com.dalrono.common.wizard.IFileExporter;
import com.dalrono.schematic.SchematicPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.osgi.util.NLS;

/**
 * Writes a set of files into one zip archive. Per-file failures are collected for getStatus
 * instead of being thrown.
 */
public class ExportSchematicOperation implements IRunnableWithProgress
{
    private Set<File> filesToExport;
    private IProgressMonitor monitor;
    private IFileExporter exporter;
    private List<IStatus> errorTable = new ArrayList<IStatus>(1);
    private File destinationFile;

    /**
     * Creates an operation for exporting the specified files
     * @param resourcesToExport
     *                the files to be exported
     * @param destinationFile
     *                the destination spkg file
     */
    public ExportSchematicOperation(Set<File> resourcesToExport, File destinationFile)
    {
        this.filesToExport = resourcesToExport;
        this.destinationFile = destinationFile;
    }

    /** (non-Javadoc)
     * Method declared on IRunnableWithProgress.
     */
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
    {
        monitor = progressMonitor;
        try
        {
            // If the archive cannot be opened, the run aborts before any progress is reported.
            exporter = new ZipFileExporter(destinationFile, true);
        }
        catch (IOException e)
        {
            throw new InvocationTargetException(e, NLS.bind(getString("ZipExport_cannotOpen"), e.getMessage())); //$NON-NLS-1$
        }

        try
        {
            //Number of files to export
            int totalWork = filesToExport.size();
            // One work unit per file in the set. Entries that are not regular files return from
            // exportFile without calling worked.
            monitor.beginTask(getString("DataTransfer_exportingTitle"), totalWork); //$NON-NLS-1$
            try
            {
                exportSpecifiedFiles();
            }
            finally
            {
                try
                {
                    // Called after every file has been attempted or the run was cancelled. A close
                    // failure aborts the run, while per-file errors were only recorded.
                    exporter.finished();
                }
                catch (IOException e)
                {
                    throw new InvocationTargetException(e, NLS.bind(getString("ZipExport_cannotClose"), e.getMessage())); //$NON-NLS-1$
                }
            }
        }
        finally
        {
            // Runs whether the run completes or throws.
            monitor.done();
        }
    }

    /**
     * Write only those files specified in this operation's source
     * specification to the target specification.
     * @exception InterruptedException if the operation detects a request to cancel
     */
    protected void exportSpecifiedFiles() throws InterruptedException
    {
        Iterator<File> files = filesToExport.iterator();
        while(files.hasNext())
        {
            exportFile(files.next());
        }
    }

    /**
     * Export the passed file to the destination specification.
     */
    protected void exportFile(File exportFile)
            throws InterruptedException
    {
        if (!exportFile.isFile())
            return;

        // Only the bare file name is used, so entries sit at the archive root.
        String destinationName = exportFile.getName();
        monitor.subTask(destinationName);
        try
        {
            exporter.write(exportFile, destinationName);
        }
        catch (IOException e)
        {
            addError(NLS.bind(getString("DataTransfer_errorExporting"), destinationName, e.getMessage()), e); //$NON-NLS-1$
        }
        catch (CoreException e)
        {
            addError(NLS.bind(getString("DataTransfer_errorExporting"), destinationName, e.getMessage()), e); //$NON-NLS-1$
        }
        monitor.worked(1);
        // Cancellation is checked after each file and surfaces as InterruptedException.
        ModalContext.checkCanceled(monitor);
    }

    /**
     * Add an error indicating that destination could not be written to
     * because of the specified exception.
     */
    protected void addError(String message, Throwable e)
    {
        errorTable.add(new Status(IStatus.ERROR, "com.dalrono.schematic", 0, message, e));
    }

    /**
     * Returns a status object indicating what went wrong with this operation.
     * Returns an ok status if there were no errors.
     */
    public IStatus getStatus()
    {
        // With an empty table the MultiStatus has no children and reports OK.
        IStatus[] errors = new IStatus[errorTable.size()];
        errorTable.toArray(errors);
        return new MultiStatus("com.dalrono.schematic", 0, errors,
                getString("FileSystemExportOperation_problemsExporting"), null); //$NON-NLS-1$
    }

    private String getString(String string) {
        return SchematicPlugin.getDefault().getString(string);
    }
}
