package com.ellaren.cameraeatsfirst.commonUI.report;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.commonUI.report.model.ReportRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Sends reports through apiService. The outcome goes only to the single callback set via
 * setCallback.
 */
public class ReportSubmitterImpl implements ReportSubmitter {
    ApiService apiService;

    public SocialLoginManager cognitoClient;
    public CognitoCachingCredentialsProvider credentialsProvider;

    private ReportCallback callback;

    /**
     * The application context is cast to App, so any other Application class fails here.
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
        // A null AppUtils.userId is sent as an empty string, not null.
        request.setReportingUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        apiService.reportContent(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    // Only the exact status "success" counts. Any other status triggers neither
                    // callback.
                    if(response.getStatus().equals("success")) {
                        AppConstants.tagNames.add(request.getMealId());
                        callback.onReportSuccess();
                    }

                }, (Throwable e) -> {
                    e.printStackTrace();
                    // Only errors whose message contains "HTTP request" reach the callback, with a
                    // fixed connectivity message. All other errors produce no callback.
                    if (e.getMessage().contains("HTTP request")) {
                        callback.onReportError("Please check your internet connection");
                    }
                });
    }
}
