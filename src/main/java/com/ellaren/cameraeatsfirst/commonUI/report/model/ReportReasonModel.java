/*
 * Carries the selected report reasons and the free-text comment as one serializable object nested
 * inside a ReportRequest.
 */
package com.ellaren.cameraeatsfirst.commonUI.report.model;

import java.io.Serializable;

public class ReportReasonModel implements Serializable {
    private boolean inappropriate;
    private boolean incorrect;
    private boolean offensive;
    private String comment;

    /**
     * The parameter order is inappropriate, incorrect, offensive, then comment; callers must match
     * it.
     */
    public ReportReasonModel(boolean inappropriate, boolean incorrect, boolean offensive, String comment) {
        this.inappropriate = inappropriate;
        this.incorrect = incorrect;
        this.offensive = offensive;
        this.comment = comment;
    }
}
