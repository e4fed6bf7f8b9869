// Part of the stand-in for the app's API server: reads the multipart/form-data bodies its uploads send.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body at its boundary into parts with their name, file name,
 * content type and bytes.
 */
final class Multipart {

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    private Multipart() {
    }

    static List<Part> parse(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<Part>();
        String boundary = attribute(contentType, "boundary");
        if (boundary == null)
            return parts;
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first boundary has no CRLF in front of it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int skip = delimiter.length - 2;
        while (pos >= 0) {
            int start = pos + skip;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next)
                break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, next);
            if (part.name != null)
                parts.add(part);
            pos = next;
            skip = delimiter.length;
        }
        return parts;
    }

    /** The value of `key=value` or `key="value"` in a header line. */
    private static String attribute(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE)
                .matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
