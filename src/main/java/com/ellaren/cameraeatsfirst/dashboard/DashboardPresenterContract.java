/*
 * Presenter operations for the dashboard screen: view binding, location checks, notification
 * loading and reset, and event participation.
 */
package com.ellaren.cameraeatsfirst.dashboard;

public interface DashboardPresenterContract {

    void setView(DashboardView view);

    void setLocationEnabled(boolean enabled);

    void saveEventParticipation(boolean accepted);

    void loadNotifications();

    void resetNotifications();

    void checkLocationPermissions();
}
