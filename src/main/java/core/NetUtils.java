/*
 * Static helpers for network byte and text handling on top of okio and OkHttp types. They cover a
 * binary search over a sorted, newline-separated byte list of dotted names, range checks, hex
 * decoding, UTF-8 and array-copy ByteStrings, TLS version names, frame padding lengths, and
 * HTTP/ICY status line parsing. The methods keep no state, and INSTANCE has no fields.
 */
package core;

import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.Protocol;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;
import okhttp3.internal.http.StatusLine;

import okio.ByteString;

public final class NetUtils {
    public static final NetUtils INSTANCE = new NetUtils();

    // Binary search over newline-separated entries in bytes for the dot-joined labels
    // starting at labels[labelIndex]; returns the matching entry or null.
    public static String binarySearch(byte[] bytes, byte[][] labels, int labelIndex) {
        // Requires bytes to hold entries sorted by unsigned byte value, each ending with a newline
        // (10).
        int high = bytes.length;
        int low = 0;
        while (low < high) {
            int mid;
            // Walks back from the midpoint to the previous newline, or to -1, so that start is the
            // first byte of an entry.
            for (mid = (low + high) / 2; mid > -1 && bytes[mid] != 10; mid--) {
            }
            int start = mid + 1;
            int offset = 1;
            int end;
            while (true) {
                // Scans forward to the entry's closing newline, so end is exclusive and
                // entryLength excludes the newline.
                end = start + offset;
                if (bytes[end] == 10) {
                    break;
                }
                offset++;
            }
            int entryLength = end - start;
            int currentLabel = labelIndex;
            boolean expectDot = false;
            int labelByteIndex = 0;
            int entryByteIndex = 0;
            int compareResult;
            while (true) {
                int labelByte;
                // Between labels the key is compared as if it held a dot (46); for example, labels
                // {"foo","com"} is compared against the bytes of "foo.com".
                if (expectDot) {
                    labelByte = 46;
                    expectDot = false;
                } else {
                    byte b = labels[currentLabel][labelByteIndex];
                    labelByte = b & 255;
                }
                byte b2 = bytes[start + entryByteIndex];
                compareResult = labelByte - (b2 & 255);
                if (compareResult != 0) {
                    break;
                }
                entryByteIndex++;
                labelByteIndex++;
                if (entryByteIndex == entryLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByteIndex) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                // Set to -1 because the dot comparison still increments it, so the next label
                // starts at byte 0.
                labelByteIndex = -1;
                expectDot = true;
            }
            // A positive difference means the key sorts after this entry, so the search moves past
            // its newline; a negative one moves high down to mid.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = end + 1;
                    continue;
                }
                // On an equal prefix, the bytes left in the key and in the entry decide: a longer
                // key moves right, a shorter key moves left, and equal lengths are a match.
                int entryRemaining = entryLength - entryByteIndex;
                int labelRemaining = labels[currentLabel].length - labelByteIndex;
                for (int i = currentLabel + 1; i < labels.length; i++) {
                    labelRemaining += labels[i].length;
                }
                if (labelRemaining >= entryRemaining) {
                    if (labelRemaining <= entryRemaining) {
                        return new String(bytes, start, entryLength, StandardCharsets.UTF_8);
                    }
                    low = end + 1;
                    continue;
                }
            }
            high = mid;
        }
        return null;
    }

    public static void checkRange(int fromIndex, int toIndex, int size) {
        // Bounds are checked before order, so (2, 5, 4) throws IndexOutOfBoundsException, while
        // (3, 2, 5) throws IllegalArgumentException.
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public static ByteString decodeHex(String str) {
        // Two hex characters make one byte, so odd lengths are rejected; "0aff" gives the bytes
        // 0x0a and 0xff.
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException(("Unexpected hex string: " + str).toString());
        }
        int length = str.length() / 2;
        byte[] bArr = new byte[length];
        for (int i = 0; i < length; i++) {
            int i2 = i * 2;
            bArr[i] = (byte) ((hexDigit(str.charAt(i2)) << 4) + hexDigit(str.charAt(i2 + 1)));
        }
        return ByteString.of(bArr);
    }

    private static int hexDigit(char c) {
        int digit = Character.digit(c, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
        return digit;
    }

    public static ByteString encodeUtf8(String str) {
        // okio keeps the string with the bytes, so utf8() gives it back without decoding.
        ByteString result = ByteString.encodeUtf8(str);
        return result;
    }

    public static TlsVersion parseTlsVersion(String str) {
        // Dispatches on String.hashCode, then confirms with equals so that a colliding string
        // cannot match; unknown names throw.
        switch (str.hashCode()) {
            case -503070503:
                if (str.equals("TLSv1.1")) {
                    return TlsVersion.TLS_1_1;
                }
                break;
            case -503070502:
                if (str.equals("TLSv1.2")) {
                    return TlsVersion.TLS_1_2;
                }
                break;
            case -503070501:
                if (str.equals("TLSv1.3")) {
                    return TlsVersion.TLS_1_3;
                }
                break;
            case 79201641:
                if (str.equals("SSLv3")) {
                    return TlsVersion.SSL_3_0;
                }
                break;
            case 79923350:
                if (str.equals("TLSv1")) {
                    return TlsVersion.TLS_1_0;
                }
                break;
        }
        throw new IllegalArgumentException("Unexpected TLS version: ".concat(str));
    }

    public static int lengthWithoutPadding(int length, int flags, int padding) throws IOException {
        // Flag 0x8 marks a padded HTTP/2 frame, whose one pad-length byte is counted in length;
        // for example, length 10 with flags 8 and padding 3 gives 6.
        if ((flags & 8) != 0) {
            length--;
        }
        if (padding <= length) {
            return length - padding;
        }
        throw new IOException("PROTOCOL_ERROR padding " + padding + " > remaining length " + length);
    }

    public static ByteString copyOf(byte[] bArr) {
        int length = bArr.length;
        Util.checkOffsetAndCount(bArr.length, 0, length);
        // Copies the array, so later writes to bArr cannot change the returned ByteString.
        byte[] copyOfRange = Arrays.copyOfRange(bArr, 0, length);
        return ByteString.of(copyOfRange);
    }

    public static StatusLine parseStatusLine(String statusLine) throws ProtocolException {
        Protocol protocol;
        int codeStart;
        String message;
        boolean isHttp1 = statusLine.startsWith("HTTP/1.");
        Protocol defaultProtocol = Protocol.HTTP_1_0;
        if (isHttp1) {
            // An HTTP/1.x line must have a space at index 8, after "HTTP/1.x"; the minor digit at
            // index 7 may only be 0 or 1.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            int minorVersion = statusLine.charAt(7) - '0';
            if (minorVersion != 0) {
                if (minorVersion != 1) {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                protocol = Protocol.HTTP_1_1;
            } else {
                protocol = defaultProtocol;
            }
            codeStart = 9;
        } else {
            // Lines starting with "ICY " are read as HTTP/1.0 with the code at index 4.
            if (!statusLine.startsWith("ICY ")) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            protocol = defaultProtocol;
            codeStart = 4;
        }
        int codeEnd = codeStart + 3;
        if (statusLine.length() < codeEnd) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        try {
            String substring = statusLine.substring(codeStart, codeEnd);
            int parseInt = Integer.parseInt(substring);
            // A line that ends right after the code gets an empty message; otherwise a space must
            // follow. For example, "HTTP/1.1 200 OK" gives code 200 and message "OK".
            if (statusLine.length() <= codeEnd) {
                message = "";
            } else {
                if (statusLine.charAt(codeEnd) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                message = statusLine.substring(codeStart + 4);
            }
            return new StatusLine(protocol, parseInt, message);
        } catch (NumberFormatException unused) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
    }
}
