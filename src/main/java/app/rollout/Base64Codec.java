/*
 * Converts between bytes and Base64 text, and routes log calls to a LogSink by level. decode runs
 * a small state machine over the characters, with a fast path for whole groups, and trims its
 * buffer to the bytes written. encode sizes its output exactly up front, then writes whole groups,
 * the tail and any line breaks. Both choose the standard or web-safe table from flag 8, and
 * encodeToString wraps encode.
 */
package app.rollout;

import android.graphics.Typeface;

import java.io.UnsupportedEncodingException;

import codec.Base64Tables;
import events.CallEventType;
import app.logger.LogSink;

public abstract class Base64Codec {
    /**
     * Both shortcuts pass the fixed level 4 to the matching dispatch method; dispatchDouble is the
     * two-argument form.
     */
    public static void dispatchSingle(LogSink sink, String str, Object obj) {
        dispatchSingleAt(4, sink, str, obj);
    }

    public static void dispatchDouble(LogSink sink, String str, Object obj, Object obj2) {
        dispatchDoubleAt(4, sink, str, obj, obj2);
    }

    public static byte[] decode(int flags, String str) {
        byte[] bytes = str.getBytes();
        int length = bytes.length;
        // Upper bound, since four characters yield at most three bytes; skipped characters and
        // padding lower the real count, so 8 characters ending in two padding characters reserve 6
        // bytes but write 4, and the trim at the end fixes the length.
        int capacity = length * 3 / 4;
        byte[] output = new byte[capacity];
        // In the decode tables -1 marks a character to skip and -2 marks the '=' padding
        int[] alphabet = (flags & 8) == 0 ? Base64Tables.DECODE : Base64Tables.DECODE_WEBSAFE;
        int pos = 0;
        // state counts characters taken into the current group (0 to 3); 4 means one padding
        // character followed two data characters and a second is required, and 5 means padding is
        // complete, so only skipped characters may follow.
        int state = 0;
        int value = 0;
        int written = 0;
        while (pos < length) {
            if (state == 0) {
                // Fast path: whole groups of four characters while none of them is skipped or padding
                while (pos + 4 <= length) {
                    value = alphabet[bytes[pos] & 255] << 18 | alphabet[bytes[pos + 1] & 255] << 12
                            | alphabet[bytes[pos + 2] & 255] << 6 | alphabet[bytes[pos + 3] & 255];
                    // A skip or padding entry is negative, and shifting and OR-ing keep the sign
                    // bit set, so one such character makes value negative and sends the group to
                    // the per-character path.
                    if (value < 0) {
                        break;
                    }
                    output[written + 2] = (byte) value;
                    output[written + 1] = (byte) (value >> 8);
                    output[written] = (byte) (value >> 16);
                    written += 3;
                    pos += 4;
                }
                if (pos >= length) {
                    break;
                }
            }
            int digit = alphabet[bytes[pos] & 255];
            pos++;
            if (state == 0) {
                if (digit >= 0) {
                    state++;
                    value = digit;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 1) {
                if (digit >= 0) {
                    value = (value << 6) | digit;
                    state++;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 2) {
                if (digit >= 0) {
                    value = (value << 6) | digit;
                    state++;
                } else if (digit == -2) {
                    // Padding after two characters: 12 bits were collected, and the top 8 form one
                    // byte.
                    output[written] = (byte) (value >> 4);
                    written++;
                    state = 4;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 3) {
                if (digit >= 0) {
                    value = (value << 6) | digit;
                    output[written + 2] = (byte) value;
                    output[written + 1] = (byte) (value >> 8);
                    output[written] = (byte) (value >> 16);
                    written += 3;
                    state = 0;
                } else if (digit == -2) {
                    // Padding after three characters: 18 bits give two bytes, dropping the low 2
                    // bits.
                    output[written + 1] = (byte) (value >> 2);
                    output[written] = (byte) (value >> 10);
                    written += 2;
                    state = 5;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 4) {
                if (digit == -2) {
                    state++;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 5 && digit != -1) {
                throw new IllegalArgumentException("bad base-64");
            }
        }
        // Input may end without padding: a lone character carries only 6 bits and is rejected, two
        // or three characters flush one or two bytes as if padded, and a single padding character
        // is rejected.
        if (state == 1) {
            throw new IllegalArgumentException("bad base-64");
        } else if (state == 2) {
            output[written] = (byte) (value >> 4);
            written++;
        } else if (state == 3) {
            output[written] = (byte) (value >> 10);
            output[written + 1] = (byte) (value >> 2);
            written += 2;
        } else if (state == 4) {
            throw new IllegalArgumentException("bad base-64");
        }
        if (written != capacity) {
            byte[] trimmed = new byte[written];
            System.arraycopy(output, 0, trimmed, 0, written);
            output = trimmed;
        }
        return output;
    }

    public static byte[] encode(byte[] input, int flags) {
        int length = input.length;
        // A clear bit turns a feature on: without flag 1 the output is padded, and without flag 2
        // it is wrapped.
        boolean padding = (flags & 1) == 0;
        boolean wrap = (flags & 2) == 0;
        byte[] alphabet = (flags & 8) == 0 ? Base64Tables.ENCODE : Base64Tables.ENCODE_WEBSAFE;
        // When wrapping, a line break follows every 19 groups of four characters
        int groupsLeft = wrap ? 19 : -1;
        // Exact size: four characters per full group, plus the tail, plus one break per started
        // run of 57 input bytes (19 groups of three); for 5 bytes, padded and wrapped, that is 4 +
        // 4 + 1 = 9.
        int outputLength = (length / 3) * 4;
        if (padding) {
            if (length % 3 > 0) {
                outputLength += 4;
            }
        } else {
            int remainder = length % 3;
            if (remainder == 1) {
                outputLength += 2;
            } else if (remainder == 2) {
                outputLength += 3;
            }
        }
        if (wrap && length > 0) {
            outputLength += ((length - 1) / 57) + 1;
        }
        byte[] output = new byte[outputLength];
        int pos = 0;
        int written = 0;
        while (true) {
            int next = pos + 3;
            if (next > length) {
                break;
            }
            int group = ((input[pos] & 255) << 16) | ((input[pos + 1] & 255) << 8) | (input[next - 1] & 255);
            output[written] = alphabet[(group >> 18) & 63];
            output[written + 1] = alphabet[(group >> 12) & 63];
            output[written + 2] = alphabet[(group >> 6) & 63];
            output[written + 3] = alphabet[group & 63];
            pos += 3;
            written += 4;
            groupsLeft--;
            if (groupsLeft == 0) {
                output[written] = 10;
                written++;
                groupsLeft = 19;
            }
        }
        // One leftover byte is shifted left 4 into 12 bits for two characters, then two padding
        // bytes and a final break as the flags allow.
        if (pos == length - 1) {
            int bits = (input[pos] & 255) << 4;
            output[written] = alphabet[(bits >> 6) & 63];
            output[written + 1] = alphabet[bits & 63];
            int end = written + 2;
            if (padding) {
                output[end] = 61;
                output[written + 3] = 61;
                end = written + 4;
            }
            if (wrap) {
                output[end] = 10;
            }
        } else if (pos == length - 2) {
            // Two leftover bytes become 18 bits, enough for three characters.
            int bits = ((input[pos] & 255) << 10) | ((input[pos + 1] & 255) << 2);
            output[written] = alphabet[(bits >> 12) & 63];
            output[written + 1] = alphabet[(bits >> 6) & 63];
            output[written + 2] = alphabet[bits & 63];
            int end = written + 3;
            if (padding) {
                output[end] = 61;
                end = written + 4;
            }
            if (wrap) {
                output[end] = 10;
            }
        } else if (wrap && written > 0 && groupsLeft != 19) {
            output[written] = 10;
        }
        return output;
    }

    public static String encodeToString(byte[] bArr, int i) {
        try {
            // Every Java platform must support US-ASCII, so the catch turns an exception that
            // cannot occur into an error.
            return new String(encode(bArr, i), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    // Picks the sink method by the level's ordinal
    public static void dispatchSingleAt(int i, LogSink sink, String str, Object obj) {
        // Ordinals outside 0 to 4 log nothing, and the message string is passed to the sink last,
        // after the arguments.
        switch (CallEventType.ordinal(i)) {
            case 0:
                sink.trace(obj, str);
                return;
            case 1:
                sink.debug(obj, str);
                return;
            case 2:
                sink.info(obj, str);
                return;
            case 3:
                sink.warn(obj, str);
                return;
            case 4:
                sink.error(obj, str);
                return;
            default:
                return;
        }
    }

    public static void dispatchDoubleAt(int i, LogSink sink, String str, Object obj, Object obj2) {
        switch (CallEventType.ordinal(i)) {
            case 0:
                sink.trace(obj, obj2, str);
                return;
            case 1:
                sink.debug(obj, obj2, str);
                return;
            case 2:
                sink.info(obj, obj2, str);
                return;
            case 3:
                sink.warn(obj, obj2, str);
                return;
            case 4:
                sink.error(obj, obj2, str);
                return;
            default:
                return;
        }
    }

    public abstract void onLevel(int reason);

    public abstract void onTypefaceLoaded(Typeface typeface, boolean synchronous);
}
