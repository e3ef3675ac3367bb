// Stand-in for Google Play services' DataBuffer (play-services-base, not in basement): the Google
// Play services app is not on these machines; the stand-in Places answers come in these.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.io.Closeable;

public interface DataBuffer<T> extends Iterable<T>, Releasable, Closeable {

    int getCount();

    T get(int position);

    void close();
}
