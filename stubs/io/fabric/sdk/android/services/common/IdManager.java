// Stand-in for Fabric's IdManager (io.fabric.sdk:fabric), the install's ids for crash reports,
// which nothing here reads: Fabric hands one to every Kit.
package io.fabric.sdk.android.services.common;

/**
 * This is empty here, unlike the real class, which reads device and install ids.
 */
public class IdManager {
}
