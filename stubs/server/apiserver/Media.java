// Stand-in for the app's API server: what it serves by GET (web pages, building intros, pictures, uploads, the APK).
package apiserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Answers GET requests; reply() gives {status, content type, body} or null for 404. */
final class Media {
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String range; // Content-Range value for 206, else null

        Reply(int status, String type, byte[] body, String range) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.range = range;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final ApiServer server;
    private final Data data;
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private int uploadSeq;

    Media(ApiServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    /** Keeps an uploaded picture and returns the URL it is served at. */
    synchronized String saveUpload(String kind, byte[] bytes) {
        String name = kind + "-" + (++uploadSeq) + ".jpg";
        uploads.put(name, bytes);
        return server.url("/upload/" + name);
    }

    synchronized Reply reply(String path, String rangeHeader) {
        if (path.equals("/")) return page("home");
        if (path.startsWith("/apidetail-tag-")) return page(path.substring("/apidetail-tag-".length()));
        if (path.startsWith("/upload/")) {
            byte[] b = uploads.get(path.substring("/upload/".length()));
            return b == null ? null : new Reply(200, "image/jpeg", b, null);
        }
        if (path.startsWith("/photo/") && path.endsWith(".png")) {
            String key = path.substring("/photo/".length(), path.length() - 4);
            String colours = key.equals("bank") ? "#607d8b" : data.photoColours.get(key);
            return colours == null ? null : new Reply(200, "image/png", pictures.computeIfAbsent(colours, Media::png), null);
        }
        Matcher bm = Pattern.compile("/building/([^/]+)/(info|property)").matcher(path);
        if (bm.matches()) {
            Data.Building b = data.building(bm.group(1));
            if (b == null) return null;
            String title = b.name + (bm.group(2).equals("info") ? " 物业介绍" : " 楼盘介绍");
            return html(title, b.intro.getOrDefault(bm.group(2), "<p>" + b.address + "</p>"));
        }
        if (path.startsWith("/apk/app-") && path.endsWith(".apk")) {
            String codenum = path.substring("/apk/app-".length(), path.length() - 4);
            for (Data.Version v : data.versions) {
                if (v.codenum.equals(codenum)) return ranged(apk(v), rangeHeader);
            }
        }
        return null;
    }

    private Reply page(String tag) {
        String[] p = data.pages.get(tag);
        return p == null ? null : html(p[0], p[1]);
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    /** The whole body, or with "Range: bytes=a-b" the slice a..b (inclusive) as 206. */
    private static Reply ranged(byte[] all, String header) {
        Matcher m = header == null ? null : RANGE.matcher(header.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return new Reply(200, "application/vnd.android.package-archive", all, null);
        }
        int n = all.length, from, to;
        if (m.group(1).isEmpty()) { // suffix range: the last b bytes
            from = Math.max(0, n - Integer.parseInt(m.group(2)));
            to = n - 1;
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
        }
        if (from >= n || from > to) return new Reply(416, "text/plain", new byte[0], "bytes */" + n);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(all, from, part, 0, part.length);
        return new Reply(206, "application/vnd.android.package-archive", part, "bytes " + from + "-" + to + "/" + n);
    }

    /** Deterministic bytes of the given size, starting like a zip file. */
    static byte[] apk(Data.Version v) {
        byte[] b = new byte[v.apkSize];
        long x = v.codenum.hashCode();
        for (int i = 0; i < b.length; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            b[i] = (byte) (x >>> 56);
        }
        byte[] head = {'P', 'K', 3, 4};
        System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
        return b;
    }

    /** A 240x160 PNG: diagonal stripes of the given colours ("#rrggbb,#rrggbb"). */
    static byte[] png(String colours) {
        String[] cs = colours.split(",");
        int w = 240, h = 160;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int rgb = Integer.parseInt(cs[((x + y) / 40) % cs.length].trim().substring(1), 16);
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
