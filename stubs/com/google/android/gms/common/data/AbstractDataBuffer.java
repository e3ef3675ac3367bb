// Stand-in for Google Play services' AbstractDataBuffer (play-services-base, not in basement): the
// Google Play services app is not on these machines. Holds its rows in a list instead of a
// DataHolder; after release() it is empty, as a released buffer is.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {

    private List<T> rows;

    protected AbstractDataBuffer(List<T> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public T get(int position) {
        return rows.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(rows).iterator();
    }

    @Override
    public void release() {
        rows = new ArrayList<>();
    }

    @Override
    public void close() {
        release();
    }
}
