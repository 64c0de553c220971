/*
 * Sends HTTP requests through Apache HttpClient 5 and offers small stream and content-length
 * helpers. Each request method builds a fresh client in createClient, runs one request and closes
 * the client; executeRequest returns an HttpResponse built from status, reason phrase and body
 * text. What persists between calls is the static httpContext: its cookie store gathers cookies
 * across requests, and createClient writes proxy credentials into it before the request that
 * follows. The public post variants funnel into postForm or executeRequest, using the 20-second
 * default timeout unless a timeout is passed.
 */
package com.miremex.internal.util;

import com.miremex.ui.CountingOutputStream;
import com.miremex.ui.ProxySettings;
import com.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpHead;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.FileEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

public class HttpUtils {
    /**
     * Passed to every executeRequest call, so cookies a server sets on one response go out on
     * later requests, and proxy auth state from the latest createClient applies to the request
     * that follows it.
     */
    private static HttpClientContext httpContext = HttpClientContext.create();
    static {
        httpContext.setCookieStore(new BasicCookieStore());
    }

    /**
     * Serves as the connect, response and socket timeout wherever a caller gives none.
     */
    private static final Timeout defaultTimeout = Timeout.of(20, TimeUnit.SECONDS);
    private static final boolean traceEnabled = false;

    public static List<Cookie> getCookies() {
        // Reads straight from the shared store, so the list reflects cookies gathered by all
        // requests sent through executeRequest so far.
        return httpContext.getCookieStore().getCookies();
    }

    public static void addCookies(Cookie[] cookies) {
        // The cast holds because the static initializer installs a BasicCookieStore and nothing in
        // this class replaces it.
        BasicCookieStore cookieStore = (BasicCookieStore) httpContext.getCookieStore();
        cookieStore.addCookies(cookies);
    }

    public static void clearCookies() {
        httpContext.getCookieStore().clear();
    }

    public static HttpResponse get(String url) {
        return execute(new HttpGet(url));
    }

    public static HttpResponse post(String url) {
        // An empty list makes postForm skip the entity, so this sends a POST with no body.
        return postListWithTimeout(url, List.of(), defaultTimeout);
    }

    public static HttpResponse postMap(String url, Map<String, String> params) {
        return postMapWithOptions(url, params, defaultTimeout, null);
    }

    public static HttpResponse postJson(String url, String payload, Consumer<CloseableHttpResponse> accessResponseHandler) {
        HttpPost post = new HttpPost(url);
        // The payload is encoded as UTF-8, and the Content-type header is set explicitly to
        // application/json.
        post.setEntity(new StringEntity(payload, StandardCharsets.UTF_8));
        post.setHeader("Content-type", "application/json");
        return executeRequest(post, defaultTimeout, accessResponseHandler);
    }

    public static HttpResponse postList(String url, List<BasicNameValuePair> params) {
        return postListWithTimeout(url, params, defaultTimeout);
    }

    private static HttpResponse postMapWithOptions(String url, Map<String, String> params, Timeout timeout, Consumer<CloseableHttpResponse> accessResponseHandler) {
        // Each map entry becomes one form pair, in the order the entry stream yields them; a map
        // with two entries gives two URL-encoded pairs.
        List<BasicNameValuePair> formParams = params.entrySet().stream().map(e -> new BasicNameValuePair(e.getKey(), e.getValue())).collect(Collectors.toList());
        return postForm(url, formParams, timeout, accessResponseHandler);
    }

    public static HttpResponse postListWithTimeout(String url, List<BasicNameValuePair> params, Timeout timeout) {
        return postForm(url, params, timeout, null);
    }

    public static HttpResponse postForm(String url, List<BasicNameValuePair> params, Timeout timeout, Consumer<CloseableHttpResponse> accessResponseHandler) {
        HttpPost post = new HttpPost(url);
        // A null or empty list leaves the request without an entity, giving a bodyless POST rather
        // than an empty form body.
        if (params != null && params.size() > 0) {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
            post.setEntity(formEntity);
        }
        return executeRequest(post, timeout, accessResponseHandler);
    }

    @SneakyThrows
    public static void head(String url, Timeout timeout, SSLContext sslContext) {
        try (CloseableHttpClient client = createClient(timeout, sslContext)) {
            try (CloseableHttpResponse res = client.execute(new HttpHead(url))) {
            }
        }
    }

    public static HttpResponse putFile(String url, File file, IntConsumer progressListener, BooleanSupplier isCanceled) {
        HttpPut put = new HttpPut(url);
        // The null content type means the entity contributes no Content-Type header to the PUT.
        FileEntity entity = new FileEntity(file, null) {
            @Override
            @SneakyThrows
            public void writeTo(OutputStream out) {
                // The progress listener is chained before a cancel check. Whenever the counting
                // stream calls the combined consumer, the listener sees the value first, and then
                // the request is aborted if isCanceled reports true.
                out = new CountingOutputStream(out, progressListener.andThen((int i) -> {
                    if (isCanceled.getAsBoolean())
                        put.abort();
                }));
                super.writeTo(out);
            }
        };
        put.setEntity(entity);
        return execute(put);
    }

    private static HttpResponse execute(HttpUriRequestBase request) {
        return executeRequest(request, defaultTimeout, null);
    }

    /**
     * @param accessResponseHandler is called with the response after its body has already been read
     * into a string, so it can still inspect the status line and headers
     */
    @SneakyThrows
    private static HttpResponse executeRequest(HttpUriRequestBase request, Timeout timeout, Consumer<CloseableHttpResponse> accessResponseHandler) {
        // These defaults survive only a ParseException. If EntityUtils.toString throws it, status
        // and reason phrase are already set and the body stays empty. Any other exception escapes
        // unchecked through SneakyThrows.
        int status = -1;
        String body = "";
        String reasonPhrase = "";
        try (CloseableHttpClient client = createClient(timeout, null)) {
            // Passing httpContext is what lets cookies and preemptive proxy authentication carry
            // over between requests.
            try (CloseableHttpResponse res = client.execute(request, httpContext)){
                status = res.getCode();
                reasonPhrase = res.getReasonPhrase();
                body = EntityUtils.toString(res.getEntity());
                if (accessResponseHandler != null) {
                    accessResponseHandler.accept(res);
                }
            }
        } catch (ParseException e) {
            ErrorHandlingUtils.log(e);
        }
        return HttpResponse.createLenient(status, reasonPhrase, body);
    }

    /**
     * Copies until read returns 0 or -1, without flushing or closing either stream. With a
     * bufferSize of 0, read returns 0 at once, so nothing is copied.
     */
    public static void copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        int n ;
        while ((n = input.read(buffer)) > 0) {
            output.write(buffer, 0, n);
        }
    }

    public static String readString(InputStream input, String encoding) throws IOException {
        // The 8 KiB value is both the copy chunk size and the output's initial capacity. An
        // unknown encoding name makes toString throw UnsupportedEncodingException, which is an
        // IOException.
        int bufferSize = 1024 * 8;
        ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
        copyStream(input, output, bufferSize);
        return output.toString(encoding);
    }

    private static CloseableHttpClient createClient(Timeout timeout, SSLContext sslContext) {
        // Called before the ProxySettings getters below are read, so each new client is built from
        // the current proxy configuration.
        ProxySettings.applyProxySettings();
        // The same timeout bounds connecting, waiting for a response and, through the socket
        // config below, socket reads. Expect-continue is off, so request bodies are sent without
        // waiting for a 100 response.
        final RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setResponseTimeout(timeout)
                .setExpectContinueEnabled(false)
                .build();
        // Allows up to two retries, one second apart, for failures the default strategy treats as
        // retryable.
        DefaultHttpRequestRetryStrategy strategy = new DefaultHttpRequestRetryStrategy(2, TimeValue.ofSeconds(1));
        HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setRetryStrategy(strategy);
        if (ProxySettings.isProxyEnabled()) {
            // The route planner sends every request through this proxy host and port.
            HttpHost target = new HttpHost(ProxySettings.getProxyHost(), ProxySettings.getProxyPort());
            DefaultProxyRoutePlanner planner = new DefaultProxyRoutePlanner(target);
            httpClientBuilder.setRoutePlanner(planner);

            final String proxyAuthLogin = ProxySettings.getProxyLogin();
            // With a login, credentials are scoped to the proxy host and a BasicScheme is cached
            // for it. Basic proxy authentication is then sent preemptively on requests using
            // httpContext, instead of only after a 407 challenge.
            if (!proxyAuthLogin.isEmpty()) {
                final char[] proxyAuthPassword = ProxySettings.getProxyPassword();
               UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(proxyAuthLogin, proxyAuthPassword);
                BasicCredentialsProvider credentialsPovider = new BasicCredentialsProvider();
                credentialsPovider.setCredentials(new AuthScope(target), credentials);

                BasicAuthCache basicAuthCache = new BasicAuthCache();
                basicAuthCache.put(target, new BasicScheme());

                httpContext.setCredentialsProvider(credentialsPovider);
                httpContext.setAuthCache(basicAuthCache);

                // Also set on the client, so the credentials apply to requests run without the
                // shared context, such as head.
                httpClientBuilder.setDefaultCredentialsProvider(credentialsPovider);
            } else {
                // An empty login clears credentials that an earlier call left on the shared
                // context. When the proxy is disabled, neither branch runs and those context
                // values stay as they were.
                httpContext.setCredentialsProvider(null);
                httpContext.setAuthCache(null);
            }
        }
        SocketConfig.Builder socketConfigBuilder = SocketConfig.custom().setSoTimeout(timeout);
        PoolingHttpClientConnectionManagerBuilder connectionMangerBulder = PoolingHttpClientConnectionManagerBuilder.create()
                .setDefaultSocketConfig(socketConfigBuilder.build());
        // Only a non-null SSLContext replaces the default TLS socket factory, and executeRequest
        // always passes null.
        if (sslContext != null) {
            connectionMangerBulder.setSSLSocketFactory(SSLConnectionSocketFactoryBuilder.create()
                    .setSslContext(sslContext)
                    .build());
        }
        httpClientBuilder.setConnectionManager(connectionMangerBulder.build());

        CloseableHttpClient httpClient = httpClientBuilder.build();
        return httpClient;
    }

    /**
     * Uses HttpURLConnection rather than the Apache client, so the shared cookies, retry strategy
     * and timeouts above do not apply. Returns the Content-Length value, or -1 when it is unknown;
     * any IOException also yields -1.
     */
    public static int getContentLength(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // Opening the input stream sends the HEAD request and throws IOException on error
            // statuses, which the catch turns into -1.
            conn.getInputStream();
            return conn.getContentLength();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                // Runs on both success and failure, releasing the connection either way.
                conn.disconnect();
            }
        }
    }
}
