/*
 * Finds the first occurrence of a byte pattern in a byte array with the Knuth-Morris-Pratt method
 * and returns its start index or -1. buildFailure computes a skip table once per call, and indexOf
 * uses it so that no source byte is read twice.
 */
package com.calbenor.base.net.socket.crypto;

public class KmpSearch {
    /**
     * f[p] is the pattern index to compare next after a mismatch at p, and -1 means move on to the
     * next source byte. The pattern must be non-empty because f[0] is always written. For "AAB"
     * the table is [-1, -1, 1]. f[1] copies f[0] because retrying an equal byte would fail again.
     */
    private static int[] buildFailure(byte[] pattern) {
        int p = 0, len = pattern.length;
        int[] f = new int[len];
        f[0] = -1;

        int k = -1;
        while (p < len - 1) {
            if (k == -1 || pattern[p] == pattern[k]) {
                k++;
                p++;
                if (pattern[p] != pattern[k]) {
                    f[p] = k;
                } else {
                    f[p] = f[k];
                }
            } else {
                k = f[k];
            }
        }
        return f;
    }

    public static int indexOf(byte[] source, byte[] pattern) {
        int i = 0;
        int j = 0;
        int notFound = -1;

        int n = source.length;
        int m = pattern.length;
        int[] f = buildFailure(pattern);
        while (i < n && j < m) {
            if (j == -1 || source[i] == pattern[j]) {
                i++;
                j++;
            } else {
                j = f[j];
            }
        }
        // When j reaches m, the match ends just before i, so it began at i - m.
        return j == m ? (i - j) : notFound;
    }
}
