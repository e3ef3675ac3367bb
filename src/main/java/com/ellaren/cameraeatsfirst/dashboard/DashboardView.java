/*
 * Callbacks the presenter makes into the dashboard screen for notifications and location.
 */
package com.ellaren.cameraeatsfirst.dashboard;

public interface DashboardView {
    void onUnreadCountChanged(int count);

    void onLocationDenied();

    void onLocationUpdated();
}
