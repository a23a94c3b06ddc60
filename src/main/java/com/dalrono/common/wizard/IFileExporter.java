package com.dalrono.common.wizard;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/**
 * Writes files into an archive.
 */
public interface IFileExporter
{
    /**
     * Writes the file into the archive under the given entry name.
     */
    void write(File file, String destinationName) throws IOException, CoreException;

    /**
     * Completes and closes the archive.
     */
    void finished() throws IOException;
}
