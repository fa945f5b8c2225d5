/*
 * Keeps a workshop's archive folder linked to it through a shared token, and publishes the chosen
 * folder to the runtime configuration. setArchivePath adopts a new directory: it gives the folder
 * a token if it has none, copies the folder's token into the workshop configuration, then records
 * the path as the storage, database and in-use path. attachArchive later reattaches the stored
 * folder, but only when its token still matches the workshop's and no archive database path is set
 * yet. Both methods write the runtime keys in the same staged order and save between steps, so
 * listeners see each change.
 */
package app.core;

import app.config.ArchiveConfig;
import app.config.Configuration;
import app.config.RuntimeConfig;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ArchiveManager
{
    /**
     * Holds the archive path and token under the workshop.archive keys; setArchivePath saves it.
     */
    Configuration workshopConfig = null;
    /**
     * Holds the archive storage, database and in-use paths that other components read.
     */
    Configuration runtimeConfig = null;

    public ArchiveManager(
            Configuration wskConfig,
            Configuration runtimeConfig)
    {
        workshopConfig = wskConfig;
        this.runtimeConfig = runtimeConfig;
    }

    /**
     * Does nothing when the path is already the in-use archive or is not an existing directory, so
     * calling it again with the same folder writes nothing.
     */
    public void setArchivePath(Path newArchivePath)
    {
        Path runtimePath = runtimeConfig.getPath(RuntimeConfig.ARCHIVE_USING_PATH_KEY);
        String actualToken = workshopConfig.getStringOrDefault("workshop.archive.token","");
        
        if (!newArchivePath.equals(runtimePath)
                && Files.exists(newArchivePath)
                && Files.isDirectory(newArchivePath))
        {
            ArchiveConfig archiveConfig = new ArchiveConfig(newArchivePath);
            String tokenArchive = archiveConfig.getStringOrDefault("workshop.archive.token","");
            // An empty token means the folder was never linked, so a fresh token is written to the
            // folder's own configuration and saved before the workshop takes it over.
            if (tokenArchive.equals(""))
            {
                tokenArchive = generateToken();
                archiveConfig.setString(
                        "workshop.archive.token",
                        tokenArchive);
                archiveConfig.save();
                workshopConfig.setString("workshop.archive.token", tokenArchive);
            }
            else
            {
                // A folder that already has a token keeps it and the workshop adopts that token,
                // so reconnecting an existing archive relinks the workshop to the folder rather
                // than the reverse.
                if (!tokenArchive.equals(actualToken))
                {
                    workshopConfig.setString("workshop.archive.token", tokenArchive);
                }
            }
            // The workshop configuration is saved before the runtime keys change, so the stored
            // path and token are already on disk when runtime listeners react.
            workshopConfig.setPath("workshop.archive.path", newArchivePath);
            workshopConfig.save();

            // Storage is cleared and saved first; the database path is then saved on its own
            // before storage points to the archive. Listeners react to each save.
            runtimeConfig.setPath(RuntimeConfig.ARCHIVE_STORAGE_PATH_KEY, null);
            runtimeConfig.save();
            runtimeConfig.setPath(
                    RuntimeConfig.ARCHIVE_DB_PATH_KEY,
                    newArchivePath);
            runtimeConfig.save();

            runtimeConfig.setPath(RuntimeConfig.ARCHIVE_STORAGE_PATH_KEY, newArchivePath);
            runtimeConfig.setPath(RuntimeConfig.ARCHIVE_USING_PATH_KEY, newArchivePath);
            runtimeConfig.save();
            runtimePath = newArchivePath;
        }
    }

    /**
     * Returns true only after wiring up the archive. It returns false when no path or token is
     * stored, when an archive database path is already set, when the folder is gone or not a
     * directory, or when the folder's token differs from the workshop's.
     */
    public boolean attachArchive()
    {
        Path archivePath = workshopConfig.getPath("workshop.archive.path");
        String tokenKey = workshopConfig.getStringOrDefault("workshop.archive.token", "");
        if (archivePath == null)
            return false;
        if (tokenKey.equals(""))
            return false;
        
        Path runtimeArchivePath = runtimeConfig.getPath(RuntimeConfig.ARCHIVE_DB_PATH_KEY);
        // A set database path means an archive is already attached, so the method leaves it alone
        // and returns false.
        if (runtimeArchivePath == null)
        {
            if (Files.exists(archivePath)
                && Files.isDirectory(archivePath))
            {
                // only attach an archive whose token matches the workshop's
                ArchiveConfig archiveConfig = new ArchiveConfig(archivePath);
                String tokenArchive = archiveConfig.getStringOrDefault("workshop.archive.token","");
                if (tokenArchive.equals(tokenKey))
                {
                    runtimeConfig.setPath(RuntimeConfig.ARCHIVE_STORAGE_PATH_KEY, null);
                    runtimeConfig.save();
                    runtimeConfig.setPath(
                            RuntimeConfig.ARCHIVE_DB_PATH_KEY,
                            archivePath);
                    runtimeConfig.save();

                    runtimeConfig.setPath(RuntimeConfig.ARCHIVE_STORAGE_PATH_KEY, archivePath);
                    runtimeConfig.setPath(RuntimeConfig.ARCHIVE_USING_PATH_KEY, archivePath);
                    runtimeConfig.save();
                    // The file-store lookup only feeds the log line; an IOException is printed and
                    // the attach still counts as done.
                    try
                    {
                        FileStore store = Files.getFileStore(archivePath);
                        System.out.println("Attached Archive " +
                                archivePath.toString() + " : " +
                                store.type() + " : " + store.name());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        return false;
    }
       
    /**
     * Builds a 256-bit AES key and writes its 32 bytes as 64 uppercase hex characters, two digits
     * per byte, so a byte of -1 prints as FF. Returns an empty string if the AES algorithm is not
     * available.
     */
    private String generateToken()
    {
        try
        {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(256);
            SecretKey token = kgen.generateKey();
            StringBuffer sb = new StringBuffer();
            for (byte b : token.getEncoded())
            {
                sb.append(String.format("%1$02X", b));
            }
            return sb.toString().toUpperCase();
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println(e);
        }
        return "";
    }
}
