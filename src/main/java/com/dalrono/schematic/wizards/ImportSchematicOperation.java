package com.dalrono.schematic.wizards;

import com.dalrono.schematic.SchematicPlugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;

/**
 * Extracts a schematic package archive into a destination directory.
 */
public class ImportSchematicOperation  implements IRunnableWithProgress
{
    private IProgressMonitor monitor;
    private List<IStatus> errorTable = new ArrayList<IStatus>(1);
    private File sourceFile;
    private Path destDir;
    
    public ImportSchematicOperation(File sourceFile, Path destDir)
    {
        this.sourceFile = sourceFile;
        this.destDir = destDir;
    }

    @Override
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
    {
        monitor = progressMonitor;
        String destinationName = sourceFile.getName();

        // try-with-resources closes the archive, along with the entry streams it opened, even on
        // error.
        try (ZipFile zipFile = new ZipFile(sourceFile))
        {
            extractZip(zipFile);
        }
        catch (FileNotFoundException e)
        {
            // A missing archive fails the whole run. Other I/O errors are recorded in the status
            // and run returns normally.
            throw new InvocationTargetException(e, NLS.bind(getString("ZipImport_cannotOpen"), e.getMessage())); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            addError(NLS.bind(getString("DataTransfer_errorImporting"), destinationName, e.getMessage()), e); //$NON-NLS-1$
        }
        finally{
            monitor.done();
        }
    }

    private void extractZip(ZipFile zipFile) throws IOException
    {
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while(e.hasMoreElements())
        {
            ZipEntry entry = e.nextElement();
            // Only file entries are written.
            if (entry.isDirectory())
                continue;
            
            String name = entry.getName();
            // Example: with destDir "/tmp/out", entry "../x.sch" normalizes to "/tmp/x.sch", which
            // is outside destDir and is skipped below.
            Path path = destDir.resolve(name).normalize();
            // skip entries that would be written outside the destination directory
            if (!path.startsWith(destDir.normalize()))
                continue;
            File file = path.toFile();
            // Existing files are never overwritten. Instead, a warning naming the entry and its
            // target directory is recorded.
            if(!file.exists()){
                try {
                    extractFile(zipFile.getInputStream(entry), file);
                } catch (FileNotFoundException ex) {
                    // A file that cannot be created is an error of that entry, not of the archive.
                    addError(NLS.bind(getString("DataTransfer_errorImporting"), name, ex.getMessage()), ex); //$NON-NLS-1$
                }
            }
            else
            {
                // Warnings share the error table, so a run that only skipped files still yields a
                // non-OK status.
                addWarning(NLS.bind(getString("DataTransfer_warningImporting"), name, file.getParent().toString()), null); //$NON-NLS-1$;
            }
        }
    }

    private void extractFile(InputStream is, File destFile) throws IOException
    {
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(destFile))) {

            // Copies in 4096-byte chunks until read returns -1.
            byte[] bytesIn = new byte[4096];
            int read = 0;
            while ((read = is.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        }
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
     * Add a warning with the given message, e.g. for a file that already exists.
     */
    protected void addWarning(String message, Throwable e)
    {
        errorTable.add(new Status(IStatus.WARNING, "com.dalrono.schematic", 0, message, e));
    }

    /**
     * Returns a status object indicating what went wrong with this operation.
     * Returns an ok status if there were no errors.
     */
    public IStatus getStatus()
    {
        IStatus[] errors = new IStatus[errorTable.size()];
        errorTable.toArray(errors);
        // MultiStatus severity is the highest among its children, so warnings alone make isOK
        // false.
        return new MultiStatus("com.dalrono.schematic", 0, errors,
                getString("FileSystemExportOperation_problemsExporting"), null); //$NON-NLS-1$
    }

    private String getString(String string) {
        return SchematicPlugin.getDefault().getString(string);
    }
}
