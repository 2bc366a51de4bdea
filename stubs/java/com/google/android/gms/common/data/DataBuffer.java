// Stand-in for Google Play services' data buffers (AbstractDataBuffer): entries read by index until
// release(); reading a missing entry or a released buffer throws IllegalStateException.
package com.google.android.gms.common.data;

import java.util.List;

public class DataBuffer<T> {
    private List<T> entries;

    protected DataBuffer(List<T> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    public T get(int position) {
        if (entries == null) throw new IllegalStateException("buffer is released");
        if (position < 0 || position >= entries.size()) {
            throw new IllegalStateException("no entry " + position + " of " + entries.size());
        }
        return entries.get(position);
    }

    public void release() {
        entries = null;
    }
}
