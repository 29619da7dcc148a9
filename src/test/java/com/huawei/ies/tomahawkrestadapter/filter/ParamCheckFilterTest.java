/*
 * Runs ParamCheckFilter in an embedded Jetty server on a free port and sends real HTTP requests
 * through it. start builds the server once for all tests, and each test goes through call, which
 * sends an optional JSON body, asserts the status and returns the response text. A request that
 * reaches the servlet comes back as its path info and body. A rejected one comes back as the
 * filter's error JSON.
 */
package com.huawei.ies.tomahawkrestadapter.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filter in Jetty with the example's config, in front of a servlet that echoes what it reads.
 */
public class ParamCheckFilterTest {
    private static Server server;

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back once the server has
        // started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // Context resources such as the /WEB-INF config path below are resolved under this
        // directory.
        context.setResourceBase("example");
        FilterHolder filter = new FilterHolder(ParamCheckFilter.class);
        filter.setInitParameter("fileConfig", "/WEB-INF/tomahawk/tomahawkCfg.xml");
        context.addFilter(filter, "/rest/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // Echoing the body shows that the filter still leaves it readable for the servlet
                // after checking it.
                resp.getWriter().write(req.getPathInfo() + " " + read(req.getInputStream()));
            }
        }), "/rest/*");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rest";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at end of stream, then decodes the bytes
        // as UTF-8.
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String call(String method, String path, String body, int expectedStatus) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            // Chunk length 0 picks the default chunk size, so the body is sent without a
            // Content-Length header.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(expectedStatus, connection.getResponseCode());
        // For statuses of 400 and above, getInputStream throws, so the error stream is read
        // instead.
        return read(expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream());
    }

    @Test
    public void passingRequestReachesTheServletWithItsBody() throws IOException {
        String body = "{\"name\":\"Ann\",\"age\":30,\"address\":{\"city\":\"Paris\"}}";
        assertEquals("/users " + body, call("POST", "/users", body, 200));
        assertEquals("/users/batch [{\"name\":\"Ann\"}]", call("POST", "/users/batch", "[{\"name\":\"Ann\"}]", 200));
        // With no body the echo ends in a bare space. The query is checked but not echoed, because
        // path info leaves it out.
        assertEquals("/users/42 ", call("GET", "/users/42?fields=name", null, 200));
    }

    @Test
    public void failingRequestIsAnswered400WithTheErrorJson() throws IOException {
        // An age of 200 fails its rule, and the answer carries code 0000000001 with success false.
        String answer = call("POST", "/users", "{\"name\":\"Ann\",\"age\":200}", 400);
        assertTrue(answer, answer.contains("\"errorCode\":\"0000000001\""));
        assertTrue(answer, answer.contains("\"errorMessage\":\"parameter error.\""));
        assertTrue(answer, answer.contains("\"success\":false"));
        // A non-numeric path variable is rejected as well; only the status is checked here.
        call("GET", "/users/abc", null, 400);
    }

    @Test
    public void excludedPathPassesUnchecked() throws IOException {
        // The query parameter goes unchecked here because the /health path is excluded.
        assertEquals("/health ", call("GET", "/health?anything=1", null, 200));
    }
}
