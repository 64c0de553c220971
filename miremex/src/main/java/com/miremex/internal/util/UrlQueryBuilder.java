package com.miremex.internal.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

/**
 * The <b>UrlQueryBuilder</b> is a wrapper-class for storing parameters for http request.
 *
 * <p> <b>Please pay your attention!</b> Don't use one builder instance for two or more http-requests because all
 * parameters you added will be immediately bounded to the builder. That means that every next call of toString() method
 * returns string with old parameters that may be irrelevant to a current http-call.
 *
 * <p> The main disadvantage of builder is necessity to handle URLEncoder.encode()´s
 * UnsupportedEncodingException.
 *
 */

public class UrlQueryBuilder {
    private StringBuffer query;

    /**
     * The Class constructor.
     */
    public UrlQueryBuilder() {
        query = new StringBuffer();
    }

    /**
     * The Class constructor.
     *
     * @param request string with existing parameters
     */
    public UrlQueryBuilder(String request) {
        this();
        query.append(request);
    }

    /**
     * The Class constructor.
     *
     * @param name parameter name
     * @param value parameter value
     * @throws UnsupportedEncodingException if encoding is not supported by Java platform
     */
    public UrlQueryBuilder(Object name, Object value) throws UnsupportedEncodingException {
        this();
        this.addParam(name, value);
    }

    /**
     * Adding parameter to current query.
     * Don't forget to handle UnsupportedEncodingException.
     *
     * @param name parameter name
     * @param value parameter value
     * @return this--for chained use
     * @throws UnsupportedEncodingException if encoding is not supported by Java platform.
     */
    public synchronized UrlQueryBuilder addParam(Object name, Object value) throws UnsupportedEncodingException {
        if (!Objects.equals(query.toString().trim(), "")) {
            query.append("&");
        }
        query.append(URLEncoder.encode(name.toString(), "UTF-8")); //$NON-NLS-1$
        query.append("="); //$NON-NLS-1$
        query.append(URLEncoder.encode(value.toString(), "UTF-8")); //$NON-NLS-1$

        return this;
    }

    /**
     * Generating final query string.
     */
    @Override
    public String toString() {
        return query.toString();
    }
}
