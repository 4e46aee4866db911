/*
 * Opens the archive with zip4j, extracts all entries into the folder and returns the list of its
 * entry headers.
 */
package com.lanlador.animbackgroundchanger.utills;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.List;

/**
 * Unzips a downloaded frame archive, with its password when it is encrypted.
 */
public class ZipExtractor {
    @SuppressWarnings("unchecked")
    public List<FileHeader> extract(File zip, String folder, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zip);
        // The password is set only for encrypted archives, so a plain archive extracts whatever
        // password is passed.
        if (zipFile.isEncrypted()) zipFile.setPassword(password);
        zipFile.extractAll(folder);
        return zipFile.getFileHeaders();
    }
}
