package codec;

/**
 * Alphabets of the Base64 codec: the encode tables map 6-bit values to characters, the decode
 * tables map bytes back, with -1 for a character to skip and -2 for the '=' padding.
 */
public final class Base64Tables {
    public static final byte[] ENCODE = alphabet('+', '/');
    public static final byte[] ENCODE_WEBSAFE = alphabet('-', '_');
    /**
     * Static fields initialize in order, so the encode tables exist before their decode tables are
     * built from them.
     */
    public static final int[] DECODE = decodeTable(ENCODE);
    public static final int[] DECODE_WEBSAFE = decodeTable(ENCODE_WEBSAFE);

    private Base64Tables() {
    }

    private static byte[] alphabet(char c62, char c63) {
        byte[] table = new byte[64];
        // Indexes 0-25 are 'A'-'Z', 26-51 'a'-'z' and 52-61 '0'-'9'; only 62 and 63 differ between
        // the two alphabets.
        for (int i = 0; i < 26; i++) {
            table[i] = (byte) ('A' + i);
            table[26 + i] = (byte) ('a' + i);
        }
        for (int i = 0; i < 10; i++) {
            table[52 + i] = (byte) ('0' + i);
        }
        table[62] = (byte) c62;
        table[63] = (byte) c63;
        return table;
    }

    private static int[] decodeTable(byte[] encode) {
        int[] table = new int[256];
        java.util.Arrays.fill(table, -1);
        for (int i = 0; i < encode.length; i++) {
            // The & 255 turns the signed byte into an index from 0 to 255; for example 'z' (122)
            // maps to 51.
            table[encode[i] & 255] = i;
        }
        // Set after the alphabet loop, so '=' always decodes as padding (-2).
        table['='] = -2;
        return table;
    }
}
