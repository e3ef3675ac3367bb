/*
 * A Robolectric shadow for android.widget.Filter that hands filter() straight back to Filter's own
 * code. The @Direct reflector calls the real method body and bypasses any shadow, so filtering
 * runs on Filter's own worker thread and the results reach the listener later.
 */
package com.ellaren.cameraeatsfirst.camera;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Filter run as on a device, on its own worker thread (Robolectric's own shadow filters on the
 * calling thread, where the Places suggestions may not wait for their answer).
 */
@Implements(Filter.class)
public class AsyncFilter {

    /**
     * Robolectric injects the Filter instance being shadowed.
     */
    @RealObject
    private Filter realFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, realFilter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {

        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
