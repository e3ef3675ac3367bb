// Stand-in for Google Play services' DataBufferUtils (play-services-base, not in basement): the
// Google Play services app is not on these machines.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeAndClose(DataBuffer<E> buffer) {
        ArrayList<T> frozen = new ArrayList<>(buffer.getCount());
        try {
            for (E item : buffer) {
                frozen.add(item.freeze());
            }
        } finally {
            buffer.close();
        }
        return frozen;
    }
}
