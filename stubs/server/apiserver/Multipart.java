// Stand-in for the app's API server: a multipart/form-data reader for the photo and avatar uploads.
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a multipart body into text fields and file parts (a part with a filename is a file). */
final class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private Multipart() {
    }

    static Api.Req parse(byte[] body, String contentType) {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return new Api.Req(params, files);
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            part(body, start, end, params, files);
            pos = next;
        }
        return new Api.Req(params, files);
    }

    /** One part between two delimiters: CRLF, headers, CRLF CRLF, content, CRLF. */
    private static void part(byte[] body, int start, int end, Map<String, String> params, Map<String, byte[]> files) {
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headEnd < 0 || headEnd > end) return;
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        Matcher nm = NAME.matcher(head);
        if (!nm.find()) return;
        int from = headEnd + 4, to = end;
        if (to - 2 >= from && body[to - 2] == '\r' && body[to - 1] == '\n') to -= 2;
        byte[] content = new byte[Math.max(0, to - from)];
        System.arraycopy(body, from, content, 0, content.length);
        if (head.contains("filename=")) files.put(nm.group(1), content);
        else params.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
