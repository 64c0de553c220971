/*
 * Holds an HTTP status code, reason phrase and body, and builds a short text summary of them. Two
 * factories decide how null text is handled. The private constructor rechecks both strings, so
 * every instance holds non-null values. toString builds its summary once and reuses it.
 */
package com.miremex.internal.util;

import java.util.Objects;

/**
 * Response message of HTTP request.
 */
public final class HttpResponse {

    private final int statusCode;

    private final String reasonPhrase;

    private final String body;

    private String cachedSummary;

    /**
     * Strict factory: a null reason phrase or body throws NullPointerException.
     */
    public static HttpResponse create(int statusCode,
            String reasonPhrase, String body) {
        return new HttpResponse(statusCode,
                Objects.requireNonNull(reasonPhrase),
                Objects.requireNonNull(body));
    }

    /**
     * Lenient factory: a null reason phrase or body becomes an empty string, so it never throws
     * for null text.
     */
    public static HttpResponse createLenient(int statusCode, String reasonPhrase, String body) {
        if (reasonPhrase == null) {
            reasonPhrase = "";
        }
        if (body == null) {
            body = "";
        }
        return new HttpResponse(statusCode, reasonPhrase, body);
    }

    private HttpResponse(int statusCode, String reasonPhrase, String body) {
        this.statusCode = statusCode;
        this.reasonPhrase = Objects.requireNonNull(reasonPhrase);
        this.body = Objects.requireNonNull(body);
        cachedSummary = null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Computed on the first call and cached. Reusing it stays correct because every field it
        // reads is final.
        if (cachedSummary == null) {
            cachedSummary = new StringBuilder()
                    .append("HTTP ").append(statusCode).append(" ").append(reasonPhrase)
                    .append(" :: ")
                    .append(buildSummary())
                    .toString();
        }
        return cachedSummary;
    }

    private String buildSummary() {
        int length = body.length();
        // Bodies under 50 characters are shown whole. Longer ones keep the first and last 25; for
        // example, a 60-character body becomes 25 + "..." + 25 = 53 characters.
        if (length < 2 * 25) {
            return body;
        }
        return new StringBuilder(body.substring(0, 25))
            .append("...")
            .append(body.substring(length - 25))
            .toString();
    }

}
