package com.quabelor.epic;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.AES;
import com.mitebex.foundation.security.AESHMACInputStream;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.security.TamperedOrInvalidException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;

/**
 * The "epic decrypt FILE" command: FILE is a ZIP of CSV files encrypted with the foundation AES
 * cipher; it is decrypted and its entries are extracted into a folder named after FILE without
 * its extension (upload.zip.enc gives upload.zip/, data.enc gives data/).
 */
public class EpicFileUtil {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EpicFileUtil.class);

    private static final String USAGE = "Usage:\n  epic decrypt filename (decrypt an encrypted ZIP file and extract its files)";

    private final String fileName;

    public EpicFileUtil(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the folder the files were extracted into
     * @throws TamperedOrInvalidException if the file was not encrypted with this key or was changed
     */
    public File unzip() throws IOException, SymmetricCipherException {
        File source = new File(fileName);
        String name = source.getName();
        // upload.zip.enc gives upload.zip. A name with no dot, or whose only dot is the first
        // character (as in .enc), gives .enc_files instead.
        File folder = new File(source.getAbsoluteFile().getParentFile(),
                name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name + "_files");

        AESHMACInputStream decrypted = new AES().load(fileName);
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(decrypted)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Rejects entries such as ../x that leave the folder. The added separator stops a
                // sibling such as upload.zip2 from passing as inside.
                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("The entry " + entry.getName() + " lies outside the folder " + folder);
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here, because an entry may come before its directory
                // entry or have none.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    IOUtils.copy(zip, out);
                }
                count++;
            }
            // The HMAC is checked over the whole content, so the rest after the last entry is read too.
            IOUtils.copy(decrypted, NullOutputStream.INSTANCE);
        }
        // Checked only after everything is read, so files may already be written when the key or
        // content is wrong.
        if (!decrypted.isValid()) {
            throw new TamperedOrInvalidException("The file " + fileName + " was not encrypted with this key or has been changed.");
        }
        // No file entries at all counts as not a ZIP, even when directory entries were present.
        if (count == 0) {
            throw new IOException("The file " + fileName + " does not hold a ZIP file.");
        }
        LOGGER.info("Extracted " + count + " files from " + fileName + " into " + folder);
        return folder;
    }

    public static void usage(Exception e) {
        LOGGER.error("Could not decrypt: " + e);
        LOGGER.error(USAGE);
        // Ends the JVM with status -1 after logging, so callers get no control back.
        System.exit(-1);
    }
}
