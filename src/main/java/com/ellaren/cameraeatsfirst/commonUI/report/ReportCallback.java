/*
 * Receives the outcome of a report submission, either success or an error message.
 */
package com.ellaren.cameraeatsfirst.commonUI.report;

public interface ReportCallback {
    void onReportSuccess();

    void onReportError(String error);

}
