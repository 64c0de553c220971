/*
 * Computes lowercase hex digests of files and strings with MessageDigest, differing in how
 * failures surface: getDigest and getSha1Hash rethrow, while getHashSHA1 returns null.
 */
package com.miremex.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Hex;

public class DigestUtils {

  private DigestUtils() {}

  /**
   * Checked exceptions, an unknown algorithm or a missing file, are rethrown as they are; the
   * callers catch them. The result is lowercase hex.
   */
  public static String getDigest(String filePath, String algorithmName) throws NoSuchAlgorithmException, IOException {
      try {
          MessageDigest digest = MessageDigest.getInstance(algorithmName);
          try (FileInputStream in = new FileInputStream(filePath);
               DigestInputStream digestIn = new DigestInputStream(in, digest)) {
              byte[] buffer = new byte[8192];
              // Reading through the DigestInputStream feeds every byte to the digest, so the loop
              // needs no body; the file is streamed in 8 KB blocks.
              while (digestIn.read(buffer) != -1) {}
              return new String(Hex.encodeHex(digest.digest()));
          }
      } catch (Exception err) {
          throw sneakyThrow(err);
      }
  }

  public static String getSha1Hash(String string) {
      try {
          MessageDigest digest = MessageDigest.getInstance("SHA-1");
          // The string is hashed as its UTF-8 bytes.
          digest.update(string.getBytes(StandardCharsets.UTF_8));
          return new String(Hex.encodeHex(digest.digest()));
      } catch (Exception err) {
          throw sneakyThrow(err);
      }
  }
  
  public static String getHashSHA1(Path pathToFile) {
      try {
          MessageDigest digest = MessageDigest.getInstance("SHA-1");
          // The whole file is read into memory, and any failure, including a missing file, gives
          // null instead of an exception.
          digest.update(Files.readAllBytes(pathToFile));
          byte[] encodedhash = digest.digest();
          String hash = DatatypeConverter.printHexBinary(encodedhash).toLowerCase();
          return hash;
      } catch (Exception e) {
          return null;
      }
    }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as an unchecked type at the call site, so no throws clause is needed; the
      // method always throws, and the caller's throw only ends the code path.
      throw (T) thrown;
  }

}
