/*
 * Finds the first position of a byte pattern in an array, optionally from an offset, by handing
 * the search to KmpSearch.
 */
package com.calbenor.base.net.socket.crypto;

import java.nio.ByteBuffer;

public class ByteSearch {
    /**
     * array() is the whole backing array, so the buffer's position and limit play no part in the
     * search.
     */
    public static int indexOf(ByteBuffer bb, byte[] search, int start) {
        return indexOf(bb.array(), search, start);
    }

    public static int indexOf(byte[] source, byte[] search, int start) {
        int index;
        if (start == 0) {
            index = KmpSearch.indexOf(source, search);
        } else {
            // The tail is copied and searched on its own, so the result is relative to start: with
            // start 4 and a match at source[6], the result is 2.
            if (source.length > start) {
                byte[] temp = new byte[source.length - start];
                for (int i = 0; i != temp.length; i++) {
                    temp[i] = source[start + i];
                }
                index = KmpSearch.indexOf(temp, search);
            } else {
                index = -1;
            }
        }
        return index;
    }
}
