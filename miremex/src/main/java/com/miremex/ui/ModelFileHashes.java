/*
 * Computes content hashes of model files and keeps them in the preference store under
 * "OpenModelsMD5Hash" followed by the model's file path. computeMd5 hashes a single file, or for
 * the extended format produces one MD5 over the model file and its "_alp" folder. updateModelHash
 * computes that value and stores it through storeModelHash, getStoredHash reads it back, and
 * clearModelHash resets it to an empty string.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.DigestUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.jface.preference.IPreferenceStore;

public class ModelFileHashes {
    /**
     * Returns the SHA-1 digest text from DigestUtils, or logs and returns null if the algorithm is
     * unavailable or the file cannot be read.
     */
    public static String computeSha1(String path2File) {
        try {
            return DigestUtils.getDigest(path2File, "SHA-1");
        } catch (NoSuchAlgorithmException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                    String.format("Impossible to calculate SH1 for specified file %s", path2File), e);
        }
        return null;
    }

    public static String getStoredHash(String path2model) {
        // A path with no stored hash yields the store's default string, and so does a path after
        // clearModelHash.
        return MireMexPreferences.getPreferenceStore().getString("OpenModelsMD5Hash" + path2model);
    }

    // MD5 over the model file and every file in its "_alp" folder
    @SneakyThrows
    public static String computeAlpMd5(String path2alpFile) {
        // One digest is fed by every file in turn, so the result depends on file order: the model
        // file first, then the folder contents in the order listAllFiles adds them.
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");

        // The "_alp" folder sits next to the model file; for example, /m/a.alp gives /m/_alp.
        var path2Fld = Path.of(path2alpFile).getParent().resolve("_alp");

        List<File> filesToCalculate = new ArrayList<>();
        filesToCalculate.add(new File(path2alpFile));
        ExternalAlpUtils.listAllFiles(path2Fld.toFile(), filesToCalculate);

        for (File file : filesToCalculate) {
            try (FileInputStream inputStream = new FileInputStream(file);
                 DigestInputStream digestInputStream = new DigestInputStream(inputStream, messageDigest);
            ) {
                byte[] buffer = new byte[8192];
                // Reading to the end of the stream is enough, because DigestInputStream updates
                // the digest as bytes pass through; the buffer contents are thrown away.
                while (digestInputStream.read(buffer) != -1) {
                }
            }
        }

        byte[] digest = messageDigest.digest();

        // Lowercase hex text, 32 characters for the 16-byte MD5 value.
        return new String(Hex.encodeHex(digest));
    }

    public static String computeMd5(String path2File) {
        try {
            // Checked exceptions thrown out of computeAlpMd5 via SneakyThrows are still caught
            // below by their runtime type, so on failure both paths log and return null.
            if (ExternalAlpUtils.isExtendedAlpFormat(path2File))
                return computeAlpMd5(path2File);

            return DigestUtils.getDigest(path2File, "MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                    String.format("Impossible to calculate MD5 for specified file %s", path2File), e);
        }
        return null;
    }

    public static void updateModelHash(OMModel m) {
        if (m == null)
            throw new IllegalStateException("MD5: Unable to get model");
        String modelFile = m.getFileName();
        if (modelFile == null || modelFile.isEmpty())
            throw new IllegalStateException("MD5: Unable to get model file");

        // If computeMd5 returns null, storeModelHash throws IllegalStateException, so a failed
        // computation never overwrites the stored hash.
        String md5 = computeMd5(m.getFileName());

        storeModelHash(m, md5);
    }

    public static void storeModelHash(OMModel m, String md5) {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        if (store == null)
            throw new IllegalStateException("MD5: Unable to get preference store");
        if (m == null)
            throw new IllegalStateException("MD5: Unable to get model");
        String modelFile = m.getFileName();
        if (modelFile == null || modelFile.isEmpty())
            throw new IllegalStateException("MD5: Unable to get model file");
        if (md5 == null)
            throw new IllegalStateException("MD5: Unable to calc MD5");
        store.setValue("OpenModelsMD5Hash" + modelFile, md5);
    }

    public static void clearModelHash(OMModel m) {
        var store = MireMexPreferences.getPreferenceStore();
        // Clearing stores an empty string instead of removing the key.
        store.setValue("OpenModelsMD5Hash" + m.getFileName(), "");
    }
}
