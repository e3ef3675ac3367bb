// Stand-in for Google Play services' PendingResult (play-services-base, not in basement): the Google
// Play services app is not on these machines; results of the legacy GoogleApiClient calls come
// through this.
package com.google.android.gms.common.api;

/**
 * Only callback delivery here; the real class also offers await and cancel.
 */
public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
