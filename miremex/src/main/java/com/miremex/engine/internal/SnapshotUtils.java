/*
 * Reads and writes engine snapshots as a plain header written through a DataOutputStream, followed
 * by a GZIP-compressed object stream. That stream holds a fingerprint string, the root class name,
 * the model name and the engine, in that order. save and load must keep that order in step. Before
 * deserializing the engine, load checks the header version, the fingerprint and that the root
 * class resolves. computeFingerprint ties a snapshot to the declared fields of Engine, so a
 * changed field layout makes older snapshots fail to load, and the two progress wrappers report
 * the bytes passing through a stream to a ProgressConsumer.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Engine;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ProgressConsumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SnapshotUtils {

  /**
   * Throws so the class cannot be instantiated, even reflectively; it holds only static helpers.
   */
  private SnapshotUtils() {
    throw new UnsupportedOperationException();
  }

  /**
   * Restores an engine from a simulation snapshot. The snapshot header is read from the input stream first.
   *
   * @param is
   *          the input stream to read snapshot from.
   * @param default_model
   *          engine handed to the snapshot reader.
   * @return the restored engine
   **/
  public static Engine load(InputStream is, Engine default_model)
      throws IOException, ClassNotFoundException {
    // The outer try makes System.gc() in finally run whether loading succeeds or throws.
    try {
      // The header is read from the uncompressed stream, matching save, which writes it before
      // wrapping os in GZIP; only the bytes after it are decompressed.
      SnapshotHeader header = SnapshotUtils.readHeader(is);
      if (!SnapshotHeader.CURRENT.isSupported(header)) {
        // NEWER_HINT fills the last message slot only when the snapshot is newer than this runtime
        // supports; otherwise an empty string goes there.
        throw new RuntimeException(SharedUtils.formatSafe(MessageKeys.SNAPSHOT_VERSION_MISMATCH, header,
                                                          SnapshotHeader.CURRENT,
                                                          SnapshotHeader.CURRENT.isNewerThanSupported(header)
                                                              ? MessageKeys.NEWER_HINT
                                                              : ""));
      }
  
      Engine model;
      try( EngineSerialization input = new EngineSerialization(new GZIPInputStream(new BufferedInputStream(is)), header, default_model)){
        // read saved fingerprint
        String format = (String) input.readObject();
        // compare fingerprints
        String runtimeFormat = SnapshotUtils.computeFingerprint();
        // Any difference in version or in Engine's declared fields gives a different string, so
        // the snapshot is rejected before the engine object is read.
        if (!format.equals(runtimeFormat)) {
          throw SnapshotMessages.formatException(MessageKeys.FINGERPRINT_MISMATCH, SnapshotMessages.getVersion(), runtimeFormat, format);
        }
  
        // previously saved name of root agent type
        String rootClassName = (String) input.readObject();
        String modelName = (String) input.readObject();
  
        try {
          // Resolving the root class first turns a missing class into a CLASS_NOT_FOUND message
          // naming the model, instead of a failure deep inside deserialization.
          Class.forName(rootClassName);
        } catch (Throwable t) {
          // swallow exception and throw informative one instead
          throw SnapshotMessages.formatException(MessageKeys.CLASS_NOT_FOUND, modelName, rootClassName);
        }
        // deserialize
        model = (Engine) input.readObject();
        // Runs after the engine, the last of the four objects save writes.
        input.verifyEnd();
      }
      // Set only after the stream is closed, so only a fully read engine is flagged as loaded from
      // a snapshot.
      model.setLoadedFromSnapshot(true);
  
      return model;
    } finally {
      System.gc();
    }
  
  }

  /**
   * Save engine to a snapshot specified by an output stream.
   *
   * @param os
   *          Output stream.
   * @param model
   *          Engine to save.
   **/
  public static void save(OutputStream os, Engine model)
      throws IOException {

    // Checked before anything is written, so a missing root leaves the output stream untouched.
    if (model.getRoot() == null) {

      throw SnapshotMessages
          .createException("Missing root agent type when saving snapshot. Run the model and pause it before saving snapshot.");

    }

    // The header goes out uncompressed and flushed before the GZIP stream wraps os, so readHeader
    // can parse it without decompressing.
    SnapshotUtils.writeHeader(os, SnapshotHeader.CURRENT);

    try (SnapshotWriter out = new SnapshotWriter(new GZIPOutputStream(new BufferedOutputStream(os)))) {
      // This check runs after the header is already in os, so failing here does not undo the
      // header.
      if (((RuntimeLicense) model.getVMethods()).getLevel() == 0) {
        RuntimeException error = new RuntimeException(MessageKeys.NO_VMETHODS);
        // keep only the outermost frame in the reported stack trace
        StackTraceElement[] stackTrace = error.getStackTrace();
        error.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] }
                : stackTrace);
        throw error;
      }
      // These four writes must match the four readObject calls in load, in the same order.
      out.writeObject(SnapshotUtils.computeFingerprint());
      out.writeObject(SnapshotMessages.classOf(model.getRoot()).getCanonicalName());
      out.writeObject(model.getModelProperties().getStringProperty(ModelPropertyName.MODEL_NAME));
      out.writeObject(model);
      out.finish();
    } finally {
      // Runs whether the save succeeded or threw.
      System.gc();
    }
  }

  /**
   * Returns the version followed by a digest of the declared fields of {@link Engine}.
   * 
   * @return fingerprint of the engine layout.
   **/
  public static String computeFingerprint() {
    ChecksumWriter digester = new ChecksumWriter();
    // Each declared field becomes "type name;", so a field int count gives "int count;"; sorting
    // makes the text independent of the order reflection returns the fields in.
    String fields = Stream.of(Engine.class.getDeclaredFields())
        .map(field -> field.getType().getCanonicalName() + " " + field.getName() + ";")
        .sorted()
        .collect(Collectors.joining());
    ((DigestFunction) digester).update(fields.getBytes(StandardCharsets.UTF_8));
    // Sized by the digester so doFinal can write the whole digest from offset 0.
    byte[] digest = new byte[digester.getDigestSize()];
    digester.doFinal(digest, 0);
    // The result is the version, a dot, then the Base64 digest, so a change in either the version
    // or the field list alters it.
    return SnapshotMessages.getVersion() + "." + Base64.getEncoder().encodeToString(digest);
  }

  /**
   * Writes snapshot header into a stream.
   * 
   * @param os
   *          Output stream.
   * @param header
   *          Header to write.
   **/
  public static void writeHeader(OutputStream os, SnapshotHeader header)
      throws IOException {
    DataOutputStream out = new DataOutputStream(os);

    // writeUTF prefixes the string with a two-byte length that readHeader's readUTF relies on; the
    // two ints follow in the order readHeader reads them.
    out.writeUTF(SnapshotMessages.HEADER_PREFIX + header + "\n");
    out.writeInt(header.getFormatVersion());
    out.writeInt(header.getFlags());
    // Flushing pushes the header into os before save wraps os in further buffering streams.
    out.flush();
  }

  /**
   * Reads what writeHeader wrote: a UTF string that must start with HEADER_PREFIX, then the format
   * version and flags; any failure while reading the string is reported as NOT_A_SNAPSHOT.
   */
  public static SnapshotHeader readHeader(InputStream is)
      throws IOException {
    DataInputStream dIn = new DataInputStream(is);
    String info = null;

    try {
      info = dIn.readUTF();
    } catch (Exception ignored) {
    }

    if (info == null || !info.startsWith(SnapshotMessages.HEADER_PREFIX)) {

      throw new RuntimeException(MessageKeys.NOT_A_SNAPSHOT);
    }

    // Only these two ints feed the returned header; the text after the prefix is not parsed.
    int formatVersion = dIn.readInt();
    int flags = dIn.readInt();
    return new SnapshotHeader(formatVersion, flags);
  }

  /**
   * Wraps out so progressConsumer gets a message each time the byte count crosses another megabyte
   * boundary.
   */
  @SuppressWarnings("resource")
  public static ProgressOutputStream progressOutput(OutputStream out, ProgressConsumer progressConsumer) {
    return new ProgressOutputStream(out) {
      private static final long MEGABYTE = 1024 * 1024;
      private long nextThreshold = MEGABYTE;

      @Override
      public void onProgress(long bytesRead) {
        if (bytesRead >= nextThreshold) {
          progressConsumer.setMessage(SharedUtils.formatSafe(MessageKeys.LOADING_PROGRESS, bytesRead / MEGABYTE));
          // Moves the threshold past bytesRead so a jump over several megabytes sends one message:
          // with nextThreshold at 1 MB and bytesRead at 3.5 MB, the message shows 3 and the next
          // threshold becomes 4 MB.
          while (bytesRead >= nextThreshold) {
            nextThreshold += MEGABYTE;
          }
        }
      }
    };
  }

  @SuppressWarnings("resource")
  public static ProgressInputStream progressInput(InputStream in, long totalBytes, ProgressConsumer progressConsumer) {
    // Reports the percent of totalBytes read so far, calling setProgress only when the rounded
    // percent changes.
    return new ProgressInputStream(in) {
      // Turns a byte count into a percent: with totalBytes 200, reading 50 bytes gives 50 × 0.5 =
      // 25.
      private final double scale = 100.0 / totalBytes;
      // Starting at -1 makes the first callback report, even at 0 percent.
      private int lastPercent = -1;

      @Override
      public void onProgress(long bytesRead) {
        final int percent = UtilitiesMath.roundToInt(bytesRead * scale);
        if (percent != lastPercent) {
          progressConsumer.setProgress(percent);
          lastPercent = percent;
        }
      }
    };
  }

}
