/*
 * Sends a report to the API on the IO scheduler and delivers the result on the Android main thread
 * through the registered callback. apiService is injected from the app's component when the
 * submitter is built, so construction must precede any submission. A successful report also
 * records the meal id in a shared set in AppConstants.
 */
package com.ellaren.cameraeatsfirst.commonUI.report;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.commonUI.report.model.ReportRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public class ReportSubmitterImpl implements ReportSubmitter {
    ApiService apiService;

    public SocialLoginManager cognitoClient;
    public CognitoCachingCredentialsProvider credentialsProvider;

    private ReportCallback callback;

    /**
     * Filling the fields relies on the application context being the App class; any other context
     * makes the cast throw.
     */
    public ReportSubmitterImpl(Context context) {
        ((App) context.getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void submitReport(ReportRequest request) {
        // The reporting user is taken from the shared AppUtils.userId at send time, with an empty
        // string when no user is set.
        request.setReportingUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        // The request runs on the IO scheduler and its result is observed on the main thread, so
        // callbacks can touch views directly.
        apiService.reportContent(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    // Only the exact status "success" counts. Any other status is reported as an
                    // error.
                    if(response.getStatus().equals("success")) {
                        // The meal id is added to the shared set only on success; failures leave
                        // it unchanged.
                        AppConstants.reportedMealIds.add(request.getMealId());
                        callback.onReportSuccess();
                    } else {
                        callback.onReportError("Something went wrong. Please try again");
                    }

                }, (Throwable e) -> {
                    e.printStackTrace();
                    // Errors whose message contains "HTTP request" get a fixed connectivity
                    // message; all other errors a general one.
                    if (e.getMessage() != null && e.getMessage().contains("HTTP request")) {
                        callback.onReportError("Please check your internet connection");
                    } else {
                        callback.onReportError("Something went wrong. Please try again");
                    }
                });
    }
}
