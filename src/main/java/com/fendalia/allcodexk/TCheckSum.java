/*
 * Checks a sequence of text lines against a checksum stored in the first line. The constructor
 * reads that first line and, if it begins with the prefix, keeps the rest as the expected code.
 * Each later line must then be passed in order to AddCheckSum, which hashes it with hash32 and
 * folds the hash into twelve int slots. equalCheckSumCode writes the slots as hex and compares the
 * result with the expected code. Reordering or skipping a line changes the result, because which
 * slot is hit depends on the line count and on earlier slot values.
 */
package com.fendalia.allcodexk;

import java.io.BufferedReader;
import java.io.IOException;

public class TCheckSum {
    private boolean startCode = false;
    private int numberLine = 0;
    private int[] chackInt = new int[12];
    private String checkCode;

    public TCheckSum(BufferedReader br, String prefiks) {
        startCode = false;
        checkCode = "";
        numberLine = 0;
        String line = null;
        // If the read fails, line stays null and startCode stays false, so equalCheckSumCode
        // returns false no matter what follows.
        try {
            line = br.readLine();
        } catch (IOException ignored) {
        }
        if (line != null && line.startsWith(prefiks)) {
            checkCode = line.substring(prefiks.length());
            startCode = true;
        }
    }

    public boolean equalCheckSumCode() {
        if (!startCode) return false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // toHexString prints each slot as unsigned lowercase hex without leading zeros, so 0
            // gives "0" and -1 gives "ffffffff". The stored code must match that exact text.
            sb.append(Integer.toHexString(chackInt[i]));
        }
        if (checkCode.equals(sb.toString())) {
            return true;
        }
        return false;
    }

    public void AddCheckSum(String s) {
        int p = hash32(s);
        chackInt[numberLine % 12] ^= p;
        chackInt[(numberLine + 1) % 12] ^= p << 7;
        chackInt[(numberLine + 2) % 12] ^= p >> 11;
        // Because i runs from 0 to 11, (numberLine + i) % 12 reaches every slot once. Three hash
        // bits starting at offset 2*i choose how that slot is mixed.
        for (int i = 0; i < 12; i++) {
            switch ((p >> (2 * i)) & 7) {
                case 0:
                    chackInt[(numberLine + i) % 12] ^= chackInt[(numberLine + i + 3) % 12];
                    break;
                case 1:
                    chackInt[(numberLine + i) % 12] ^= ((1598784412 << (32 - (p & 15))) | (1314550411 >> (p & 15)));
                    break;
                case 2:
                    chackInt[(numberLine + i) % 12] ^= ((chackInt[(numberLine + i + 4) % 12] << 3) | (chackInt[(numberLine + i + 8) % 12] >> 21));
                    break;
                case 3:
                    chackInt[(numberLine + i) % 12] ^= (p & 0xa62bfe39);
                    break;
                case 5:
                    chackInt[(numberLine + i) % 12] ^= ((-1977172901 << (32 - (p & 31))) | (2031402041 >> (p & 31)));
                    break;
                case 6:
                    chackInt[(numberLine + i) % 12] ^= (p << 5);
                    break;
                case 7:
                    chackInt[(numberLine + i) % 12] ^= ((1100481107 << (32 - (p & 15))) | (1100481107 >> (p & 15)));
                    break;
            }
        }
        numberLine++;
    }

    public static int hash32(byte[] data, int length, int seed) {
        // Constant and shifts of the MurmurHash2 32-bit variant
        final int m = 0x5bd1e995;
        final int r = 24;

        // Initialize the hash from the seed and the length
        int h = seed^length;
        int length4 = length/4;

        for (int i=0; i<length4; i++) {
            final int i4 = i*4;
            int k = (data[i4+0]&0xff) +((data[i4+1]&0xff)<<8)
                    +((data[i4+2]&0xff)<<16) +((data[i4+3]&0xff)<<24);
            k *= m;
            k ^= k >>> r;
            k *= m;
            h *= m;
            h ^= k;
        }

        // Handle the last few bytes of the input array
        switch (length%4) {
            // The cases fall through. For length 7, length&~3 is 4, so bytes 6, 5 and 4 are XORed
            // in and h is multiplied once.
            case 3: h ^= (data[(length&~3) +2]&0xff) <<16;
            case 2: h ^= (data[(length&~3) +1]&0xff) <<8;
            case 1: h ^= (data[length&~3]&0xff);
                h *= m;
        }

        h ^= h >>> 13;
        h *= m;
        h ^= h >>> 15;
        return h;
    }

    public static int hash32(byte[] data, int length) {
        return hash32(data, length, -1756908916);
    }

    public static int hash32(String s) {
        // getBytes uses the platform default charset, so non-ASCII text can hash differently where
        // that default differs.
        byte[] b = s.getBytes();
        return hash32(b, b.length);
    }


}
