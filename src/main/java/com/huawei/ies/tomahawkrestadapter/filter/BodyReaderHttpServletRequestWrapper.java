package com.huawei.ies.tomahawkrestadapter.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the request body so that it can be read more than once: by the parameter checks and by
 * the servlet behind the filter.
 */
public class BodyReaderHttpServletRequestWrapper extends HttpServletRequestWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(BodyReaderHttpServletRequestWrapper.class);

    private static final int READ_BUFFER_SIZE = 4096;

    private byte[] body;

    public BodyReaderHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * The body is read from the wrapped request the first time it or its length is asked for, so
     * form parameters read before that through getParameterMap still arrive.
     */
    private byte[] getBody() throws IOException {
        if (body == null) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            InputStream is = getRequest().getInputStream();
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int readLength;
            while ((readLength = is.read(buffer)) != -1) {
                content.write(buffer, 0, readLength);
            }
            body = content.toByteArray();
        }
        return body;
    }

    /**
     * @return the number of bytes in the body, also for a body sent without a Content-Length
     */
    @Override
    public int getContentLength() {
        try {
            return getBody().length;
        } catch (IOException e) {
            LOGGER.error("failed to read request body.", e);
            return -1;
        }
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        final ByteArrayInputStream bodyStream = new ByteArrayInputStream(getBody());
        return new ServletInputStream() {
            @Override
            public int read() {
                return bodyStream.read();
            }

            @Override
            public boolean isFinished() {
                return bodyStream.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException("setReadListener");
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding();
        return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
    }
}
