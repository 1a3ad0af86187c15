// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An incoming request: query and form/multipart params are URL-decoded with their keys kept
 * literally (e.g. "filters[textbookId]", "course_id[0]"); multipart files land in files.
 */
public final class Req {
    public static final class Part {
        public final String filename, contentType;
        public final byte[] bytes;
        Part(String filename, String contentType, byte[] bytes) { this.filename = filename; this.contentType = contentType; this.bytes = bytes; }
    }

    public final String method, path, rawQuery;
    public final Headers headers;
    public final byte[] body;
    public final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(), vars = new HashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        rawQuery = ex.getRequestURI().getRawQuery();
        headers = ex.getRequestHeaders();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        body = out.toByteArray();
        decode(rawQuery, query);
        String type = header("Content-Type") == null ? "" : header("Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) decode(new String(body, StandardCharsets.UTF_8), form);
        else if (type.startsWith("multipart/form-data")) multipart(type);
    }

    public String header(String name) { return headers.getFirst(name); }

    public String var(String name) { return vars.get(name); }

    /** The first non-empty value among the names, form params before query params; else null. */
    public String param(String... names) {
        for (String n : names) {
            String v = form.containsKey(n) ? form.get(n) : query.get(n);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    /** The ids of a comma list param ("1,2", ",3" too); null when none of the names is given. */
    public Set<Integer> ids(String... names) {
        String v = param(names);
        if (v == null) return null;
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : v.split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.valueOf(s.trim()));
        return ids;
    }

    public String cookie(String name) {
        String c = header("Cookie");
        if (c != null) for (String kv : c.split(";")) {
            String[] p = kv.trim().split("=", 2);
            if (p.length == 2 && p[0].equals(name)) return p[1];
        }
        return null;
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            into.put(dec(p[0]), p.length > 1 ? dec(p[1]) : "");
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private void multipart(String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return;
        byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(body, sep, 0); i >= 0; ) {
            int start = i + sep.length + 2, next = indexOf(body, sep, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (file == null) form.put(name, new String(content, StandardCharsets.UTF_8));
            else files.put(name, new Part(file, ct.find() ? ct.group(1) : null, content));
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
