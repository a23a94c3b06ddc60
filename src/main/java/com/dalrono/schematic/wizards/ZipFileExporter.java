package com.dalrono.schematic.wizards;

import com.dalrono.common.wizard.IFileExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files as entries of one zip archive.
 */
public class ZipFileExporter implements IFileExporter
{
    private ZipOutputStream outputStream;
    private boolean useCompression;

    /**
     * Opens the archive for writing.
     * @exception IOException when the file cannot be created, e.g. in a folder that does not exist
     */
    public ZipFileExporter(File destinationFile, boolean compress) throws IOException
    {
        outputStream = new ZipOutputStream(new FileOutputStream(destinationFile));
        useCompression = compress;
    }

    public void write(File file, String destinationName) throws IOException
    {
        byte[] contents = Files.readAllBytes(file.toPath());
        ZipEntry entry = new ZipEntry(destinationName);
        if (!useCompression)
        {
            // A stored entry must give its size and checksum before its data.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(contents.length);
            CRC32 checksum = new CRC32();
            checksum.update(contents);
            entry.setCrc(checksum.getValue());
        }
        entry.setTime(file.lastModified());
        outputStream.putNextEntry(entry);
        outputStream.write(contents);
        outputStream.closeEntry();
    }

    public void finished() throws IOException
    {
        outputStream.close();
    }
}
