/*
 * Sends a report request and delivers its outcome to a registered callback.
 */
package com.ellaren.cameraeatsfirst.commonUI.report;

import com.ellaren.cameraeatsfirst.commonUI.report.model.ReportRequest;

public interface ReportSubmitter {
    /**
     * Must be called before submitReport, which reports its result through this callback.
     */
    void setCallback(ReportCallback callback);

    void submitReport(ReportRequest request);
}
