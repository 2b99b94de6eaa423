/*
 * Verifies a text stream against a checksum stored on its first line. The constructor reads that
 * line and keeps the code after the tag. The caller then passes each following line to AddCheckSum
 * in order, and equalCheckSumCode compares the result. Because slot positions depend on the line
 * count, the same lines in another order give a different code.
 */
package com.fendalia.codes.reader;

import java.io.BufferedReader;
import java.io.IOException;

public class TCheckSum {
    private boolean startCode = false;

    private int numberLine = 0;

    /**
     * Twelve accumulator words; line n starts its updates at slot n % 12.
     */
    private int[] chackInt = new int[3 * 4];

    private String checkCode = "";

    /**
     * Consumes exactly one line from br. If the read fails or the tag is absent, startCode stays
     * false and every later check returns false.
     */
    public TCheckSum(BufferedReader br, String CheckSumTag) {
        startCode = false;
        numberLine = 0;

        String s = null;
        try {
            s = br.readLine();
        } catch (IOException e) {
        }
        if (s != null && s.startsWith(CheckSumTag)) {
            checkCode = s.substring(CheckSumTag.length());//checksum code
            startCode = true;
        }
    }

    public boolean equalCheckSumCode() {
        if (!startCode)
            return false;

        // Each slot becomes lowercase hex via Integer.toHexString, and the joined string must
        // match the stored code character for character.
        StringBuilder code = new StringBuilder();
        for (int x : chackInt)
            code.append(Integer.toHexString(x));

        if (checkCode.equals(code.toString()))
            return true;
        else
            return false;
    }

    public void AddCheckSum(String str) {
        int hash = hash32(str);
        chackInt[numberLine % chackInt.length] ^= hash;
        chackInt[(numberLine + 1) % chackInt.length] ^= (hash << 7);
        chackInt[(numberLine + 2) % chackInt.length] ^= (hash >> 11);


        // For each i, three bits of the hash starting at bit 2i choose how slot (numberLine+i) %
        // 12 is mixed, so all twelve slots are touched once per line.
        for (int i = 0; i < chackInt.length; i++) {
            switch ((hash >> (i * 2)) & 7) {
                case 0:
                    chackInt[(numberLine + i) % chackInt.length] ^= chackInt[(numberLine + i + 3) % chackInt.length];
                    break;
                case 1:
                    chackInt[(numberLine + i) % chackInt.length] ^= (1314550411 >> (hash & 0xF)) | (1598784412 << (32 - (hash & 0xF)));
                    break;
                case 2:
                    chackInt[(numberLine + i) % chackInt.length] ^= (chackInt[(numberLine + i + 4) % chackInt.length] << 3) | chackInt[(numberLine + i + 8) % chackInt.length] >> 21;
                    break;
                case 3:
                    chackInt[(numberLine + i) % chackInt.length] ^= (hash & 0xA62BFE39);
                    break;
                case 5:
                    chackInt[(numberLine + i) % chackInt.length] ^= (2031402041 >> (hash & 0x1F)) | (-1977172901 << (32 - (hash & 0x1F)));
                    break;
                case 6:
                    chackInt[(numberLine + i) % chackInt.length] ^= (hash << 5);
                    break;
                case 7:
                    chackInt[(numberLine + i) % chackInt.length] ^= (1100481107 << (32 - (hash & 0xF))) | (1100481107 >> (hash & 0xF));
                    break;
            }
        }
        numberLine++;
    }

    /**
     * Hashes the first length bytes of data. Each 4-byte little-endian block is multiplied by m,
     * mixed with its top byte and folded into h, then leftover bytes and a final mix follow.
     */
    public static int hash32(final byte[] data, int length, int seed) {
        // 'm' is a mixing constant.
        final int m = 0x5bd1e995;

        // Initialize the hash from the seed and the length
        int h = seed ^ length;
        int len_4 = length >> 2;

        for (int i = 0; i < len_4; i++) {
            int i_4 = i << 2;
            int k = ((int) data[i_4 + 0] & 0xff);
            k += (((int) data[i_4 + 1] & 0xff)) << 8;
            k += (((int) data[i_4 + 2] & 0xff)) << 16;
            k += (((int) data[i_4 + 3] & 0xff)) << 24;

            k *= m;
            k ^= k >>> 24;
            k *= m;
            h *= m;
            h ^= k;
        }

        // Do a few final mixes of the hash to ensure the last few
        // bytes are well-incorporated.
        switch (length % 4) {
            case 0: {
                break;
            }
            // The cases fall through: with length 7, one block covers bytes 0-3, then bytes 6, 5
            // and 4 are XORed in at shifts 16, 8 and 0 before one multiply.
            case 3: {
                h ^= ((int) data[(length & ~3) + 2] & 0xff) << 16;
            }
            case 2: {
                h ^= ((int) data[(length & ~3) + 1] & 0xff) << 8;
            }
            case 1: {
                h ^= ((int) data[length & ~3] & 0xff);
                h *= m;
            }
        }

        h ^= h >>> 13;
        h *= m;
        h ^= h >>> 15;

        return h;
    }

    public static int hash32(final byte[] data, int length) {
        return hash32(data, length, 0x9747b28c);
    }

    public static int hash32(String s) {
        // getBytes uses the platform default charset, so the hash of non-ASCII text depends on it.
        byte[] data = s.getBytes();
        return hash32(data, data.length);
    }
}
