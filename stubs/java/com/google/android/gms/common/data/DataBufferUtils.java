// Stand-in for Google Play services' DataBufferUtils: copies a buffer's entries out and releases it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeAndClose(DataBuffer<E> buffer) {
        ArrayList<T> out = new ArrayList<>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) out.add(buffer.get(i).freeze());
        buffer.release();
        return out;
    }
}
