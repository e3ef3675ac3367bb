// Stand-in for Google Play services' Freezable (play-services-base, not in basement): the Google
// Play services app is not on these machines; items of the stand-in data buffers are frozen here.
package com.google.android.gms.common.data;

/**
 * Only freeze here; the real interface also declares isDataValid.
 */
public interface Freezable<T> {
    T freeze();
}
