// Stand-in for MultiPartRequest, which is not part of Volley (com.android.volley:volley 1.2.1) but
// a class that apps add to its toolbox package: a POST Request<String> whose body is a real
// multipart/form-data body built from its params (text parts) and files (file parts).
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

public class MultiPartRequest extends Request<String> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final Response.Listener<String> listener;
    private final Map<String, File> files;
    private final Map<String, String> params;
    private final String boundary = "----VolleyBoundary" + UUID.randomUUID().toString().replace("-", "");

    public MultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            Map<String, File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.files = files;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    write(out, "--" + boundary + CRLF);
                    write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF);
                    write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
                    write(out, (param.getValue() == null ? "" : param.getValue()) + CRLF);
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    File f = file.getValue();
                    if (f == null || !f.isFile()) {
                        continue;
                    }
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    write(out, "--" + boundary + CRLF);
                    write(out, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"" + CRLF);
                    write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
                    InputStream in = new FileInputStream(f);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    write(out, CRLF);
                }
            }
            write(out, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            throw new IllegalStateException("Could not build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data, UTF8);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
