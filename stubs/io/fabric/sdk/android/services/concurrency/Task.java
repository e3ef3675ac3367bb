// Stand-in for Fabric's concurrency Task (io.fabric.sdk:fabric): the type of a Kit's
// initialisation work.
package io.fabric.sdk.android.services.concurrency;

/**
 * This is empty here, unlike the real interface, which tracks finished state and an error.
 */
public interface Task {
}
