// Stand-in for Fabric's InitializationCallback (io.fabric.sdk:fabric): the type of the callback a
// Kit keeps. Fabric.with gives none, and nothing calls one.
package io.fabric.sdk.android;

/**
 * This is empty here, unlike the real interface, which declares success and failure methods.
 */
public interface InitializationCallback<T> {
}
