/*
 * Exposes per-session animation endpoints under the prefix. Each endpoint is keyed by the :uuid
 * path parameter and handed to the session manager, which applies the given function or consumer
 * to that session. Frame and resource routes return raw data with their own headers. Command-style
 * routes pass their input to the session and answer with its next frame number. Uploads are
 * written to disk under the model's home directory before the session is told the relative path,
 * and a single Spark exception handler turns any exception into a 500 carrying the stack trace.
 */
package com.miremex.executor.basic.rest;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;
import com.miremex.executor.basic.sessions.SessionException;
import com.miremex.executor.basic.sessions.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Request;
import spark.ResponseTransformer;
import spark.Route;
import spark.Spark;
import spark.utils.IOUtils;

public class BasicAnimationSessionController<S extends BasicAnimationSession, SM extends BasicAnimationSessionManager<S>>
        extends BasicAbstractController {

    private static final String MODEL_SUBFOLDER_UPLOADS = "al_uploads";
    private static final String MODEL_SUBFOLDER_INTERNAL = "al_internal";
    /**
     * Temp files live inside the internal folder; a resource served from here is deleted once it
     * has been requested.
     */
    private static final String MODEL_SUBFOLDER_TEMP = MODEL_SUBFOLDER_INTERNAL + "/al_temp";

    private static final Logger LOGGER = LoggerFactory.getLogger(BasicAnimationSessionController.class);

    protected final SM sessionManager;
    private final long uploadFileSizeLimit;
    private final String resourceCacheControl;

    public BasicAnimationSessionController(String pathPrefix, ResponseTransformer responseTransformer,
                                           SM sessionManager, long uploadFileSizeLimit, int resourceMaxAgeInSeconds) {
        super(pathPrefix, responseTransformer);
        this.sessionManager = sessionManager;
        this.uploadFileSizeLimit = uploadFileSizeLimit;
        // A negative max age turns off the Cache-Control header on resources; for example, 3600
        // gives max-age=3600 and 0 gives max-age=0.
        this.resourceCacheControl = resourceMaxAgeInSeconds >= 0 ? "max-age=" + resourceMaxAgeInSeconds : null;
    }

    @Override
    protected void startController() {
        getRaw("/:uuid/frames", (request, response) -> {
            // The header declares gzip while the packet is returned untransformed, so whatever
            // getFrames returns reaches the client as the gzip body.
            response.header("Content-Encoding", "gzip");
            response.header("Cache-Control", "no-store");

            String uuid = request.params(":uuid");
            // fullFrame is true only for the text true, in any letter case; any other value gives
            // false.
            boolean fullFrame = request.queryParams("fullFrame").equalsIgnoreCase("true");
            Object animationPacket = sessionManager.applyToAnimationSvgSession(uuid, session -> {
                return session.getFrames(fullFrame);
            });
            // A null packet becomes a 404 with an empty body.
            if (animationPacket == null) {
                response.status(404);
                return null;
            }
            return animationPacket;
        });

        getRaw("/:uuid/configuration", (request, response) -> {
            String uuid = request.params(":uuid");
            response.header("Cache-Control", "no-store");
            return sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getConfiguration);
        });

        // Both resource routes share getResource and differ only in which session lookup they
        // call.
        getRaw("/:uuid/resources", getResource(BasicAnimationSession::getResource));
        getRaw("/:uuid/internal-resources", getResource(BasicAnimationSession::getInternalResource));

        // Uses the transformed post, so the OK reply goes through the response transformer.
        post("/:uuid/stop", svgSessionAction(BasicAnimationSession::onStop));

        post("/:uuid/action", (Route) (request, response) -> {
            String uuid = request.params(":uuid");
            // id must parse as a long; a bad or absent value throws, and the exception handler
            // below turns that into a 500.
            long id = Long.parseLong(request.queryParams("id"));
            String value = request.queryParams("value");
            sessionManager.acceptToAnimationSvgSession(uuid, session -> session.onAction(id, value));
            return unifiedCommandResponse(uuid);
        });

        post("/:uuid/file", "multipart/form-data", (request, response) -> {
            String uuid = request.params(":uuid");
            long id = Long.parseLong(request.queryParams("id"));
            String name = request.queryParams("name");

            String homeDir = sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getModelHomeDir);
            String relativePath = MODEL_SUBFOLDER_UPLOADS + "/" + name;
            // Rejects names that resolve outside the uploads folder after canonicalisation; for
            // example, the name ../x resolves into the home directory and is refused.
            if (!isInsideFolder(new File(homeDir + "/" + MODEL_SUBFOLDER_UPLOADS), new File(homeDir + "/" + relativePath))) {
                throw new IllegalArgumentException("Invalid file name: " + name);
            }
            saveUploadedFile(request,
                    homeDir + "/" + relativePath,
                    homeDir + "/" + MODEL_SUBFOLDER_INTERNAL);
            // The session receives the path relative to the home directory, not the absolute path.
            sessionManager.acceptToAnimationSvgSession(uuid, session -> session.onAction(id, relativePath));
            return unifiedCommandResponse(uuid);
        });

        post("/:uuid/snapshot", "multipart/form-data", (request, response) -> {
            String uuid = request.params(":uuid");

            String homeDir = sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getModelHomeDir);
            String relativePath;
            String pathToFile;
            // pick a snapshot file name not yet taken in the model folder
            do {
                // A random UUID makes a clash unlikely, and the exists check loops until it finds
                // a free name.
                relativePath = MODEL_SUBFOLDER_INTERNAL + "/" + UUID.randomUUID() + ".als";
                pathToFile = homeDir + "/" + relativePath;
            } while (new java.io.File(pathToFile).exists());
            saveUploadedFile(request,
                    pathToFile,
                    homeDir + "/" + MODEL_SUBFOLDER_INTERNAL);
            // Copied into a final local because relativePath is reassigned in the loop and lambdas
            // can only capture effectively final variables.
            final String parameters = relativePath;
            sessionManager.acceptToAnimationSvgSession(uuid, session -> session.onCommand("loadsnapshot", parameters));
            return unifiedCommandResponse(uuid);
        });

        post("/:uuid/command", (Route) (request, response) -> {
            String uuid = request.params(":uuid");
            final String cmd = request.queryParams("cmd");
            final String parameters = request.queryParams("parameters");
            sessionManager.acceptToAnimationSvgSession(uuid, session -> session.onCommand(cmd, parameters));
            return unifiedCommandResponse(uuid);
        });

        post("/:uuid/max-fps", (Route) (request, response) -> {
            String uuid = request.params(":uuid");
            // The whole request body is the FPS value, for example 30 or 29.97; a non-numeric body
            // throws.
            double maxFPS = Double.parseDouble(request.body());
            sessionManager.acceptToAnimationSvgSession(uuid, session -> session.onMaxFPSChanged(maxFPS));
            return unifiedCommandResponse(uuid);
        });

        // Spark registers this handler globally rather than per prefix, so it applies to every
        // route in the server.
        Spark.exception(Exception.class, (e, request, response) -> {
            LOGGER.error("Exception for request " + request.url(), e);
            response.status(500);
            response.body("Internal error\n\n" + ExceptionUtils.toStringStackTrace(e));
        });
    }

    /**
     * Command routes reply with this value instead of OK.
     */
    private Object unifiedCommandResponse(String uuid) throws SessionException {
        return sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getNextFrameNumber);
    }

    private void saveUploadedFile(Request request,
                                  String pathToFile,
                                  String pathTmp) throws IOException, ServletException {
        LOGGER.info("saveUploadedFile: " + pathToFile);
        File uploadDir = new File(pathToFile).getParentFile();
        // Creates the target's parent folder and the temp folder used for multipart spill files.
        uploadDir.mkdirs();
        File tmpDir = new File(pathTmp);
        tmpDir.mkdirs();

        long maxFileSize = this.uploadFileSizeLimit;
        long maxRequestSize = this.uploadFileSizeLimit;
        // Parts over 1024 bytes are buffered on disk in tmpDir rather than in memory.
        int fileSizeThreshold = 1024;

        MultipartConfigElement multipartConfigElement = new MultipartConfigElement(tmpDir.getPath(),
                maxFileSize, maxRequestSize, fileSizeThreshold);
        // Jetty reads this attribute to enable multipart parsing, so it must be set before getPart
        // is called.
        request.attribute("org.eclipse.jetty.multipartConfig", multipartConfigElement);

        HttpServletRequest raw = request.raw();
        // Checks the declared Content-Length before parsing, with one limit for both the file and
        // the whole request; for example, a limit of 10485760 rejects any body above that. An
        // unknown length of -1 passes this check.
        if (raw.getContentLengthLong() > maxRequestSize) {
            String message = String.format("File request is too large: %s bytes (limit: %s).", raw.getContentLengthLong(), maxRequestSize);
            LOGGER.error(message);
            System.err.println(message);
            throw new RuntimeException(message);
        }
        // The form field must be named file.
        Part filePart = request.raw().getPart("file");

        // Any existing file at pathToFile is overwritten, and both streams are closed even if the
        // copy fails.
        try (InputStream inputStream = filePart.getInputStream();
             OutputStream outputStream = new FileOutputStream(pathToFile)) {
            IOUtils.copy(inputStream, outputStream);
        }
    }

    private interface ResourceGetter {
        byte[] apply(BasicAnimationSession session, String path) throws IOException;
    }

    /**
     * Canonical paths resolve .. and symbolic links before the prefix test, and Path.startsWith
     * compares whole name elements, so a sibling such as uploads2 does not count as inside
     * uploads.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
    }

    private Route getResource(ResourceGetter getter) {
        return (request, response) -> {
            String uuid = request.params(":uuid");
            String path = request.queryParams("path");
            // The cast widens the generic session to the base type the getter accepts.
            final byte[] resourceData = sessionManager.applyToAnimationSvgSession(uuid,
                    session -> getter.apply((BasicAnimationSession) session, path));

            // temporary resources are removed once requested
            if (path.startsWith(MODEL_SUBFOLDER_TEMP + "/")) {
                // Deletion runs before the null check, so a temp path is removed whether or not
                // data was found, but only if it resolves inside the temp folder.
                String homeDir = sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getModelHomeDir);
                java.io.File f = new java.io.File(homeDir + "/" + path);
                if (isInsideFolder(new File(homeDir + "/" + MODEL_SUBFOLDER_TEMP), f) && f.exists()) {
                    f.delete();
                }
            }

            if (resourceData == null) {
                response.status(404);
                return null;
            }

            // An unknown media type gets no Content-Type, caching or encoding headers.
            String mediaType = Utilities.getMediaType(path);

            if (mediaType != null) {
                response.type(mediaType);
                if (resourceCacheControl != null) {
                    response.header("Cache-Control", resourceCacheControl);
                }

                // For compressible types the bytes are sent under a gzip encoding header, so the
                // getter's data reaches the client as the gzip body.
                if (Utilities.isMediaTypeCompressable(mediaType)) {
                    response.header("Content-Encoding", "gzip");
                }
            }
            return resourceData;
        };
    }

    /**
     * Runs a consumer on the session and replies OK rather than a frame number.
     */
    private Route svgSessionAction(ExceptionUtils.ConsumerWithExceptions<S> sessionConsumer) {
        return (request, response) -> {
            String uuid = request.params(":uuid");
            sessionManager.acceptToAnimationSvgSession(uuid, sessionConsumer);
            return "OK";
        };
    }
}
