/*
 * Loads the list of users who reacted to a meal and passes it to an attached view. fetchReactors
 * builds a request from the meal id and the global user id, runs it on an IO thread and delivers
 * the result on the main thread, where the view shows the loader, the list, or hides the loader. A
 * failure whose message mentions a token triggers one Cognito refresh and then the same fetch
 * again. Every subscription goes into one container, which clearView cancels when it detaches the
 * view.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.ReactorListCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public class ReactorListPresenter implements FeedListPresenter {

    public CognitoCachingCredentialsProvider credentialsProvider;
    ApiService apiService;
    SocialLoginManager cognitoManager;

    /**
     * The cast requires the context to be the App instance; any other Context throws
     * ClassCastException.
     */
    public ReactorListPresenter(Context context) {
        ((App)context).getAppComponent().inject(this);
    }
    ReactorListCallback view;


    /**
     * Holds each request's subscription so clearView can cancel pending ones; once disposed,
     * anything added later is disposed at once, so requests made after clearView deliver nothing.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /** Set when the request is sent again after a token failure, and cleared by a response. */
    boolean tokenRetried;

    @Override
    public void setView(ReactorListCallback callback) {
        this.view = callback;
    }

    @Override
    public void fetchReactors(FeedModel model) {
        if (view != null)
            view.showReactorLoading();

        FetchReactorListRequest request = new FetchReactorListRequest();
        request.setMealId(model.getMealId());
        // A missing global user id is sent as an empty string rather than null.
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);

        // Asks for at most 20 reactors per request.
        request.setLimit(20);
        Disposable disposable = apiService.fetchReactorList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchReactorListResponse>() {
                    @Override
                    public void accept(FetchReactorListResponse response) throws Exception {
                        // Any response clears the flag, so a later token failure can retry again;
                        // until then a second token failure falls through to hiding the loader.
                        tokenRetried = false;
                        if (response.getStatus().contentEquals("success")) {
                            // Only a "success" status with non-null data hides the loader and
                            // shows the list.
                            if (view != null && response.getData() != null) {
                                view.hideReactorLoading();
                                view.showReactors(Arrays.asList(response.getData()));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception{
                        // Expired token: refresh the Cognito session and retry once when the login is
                        // ready. Any other failure hides the loader.
                        if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !tokenRetried){
                            tokenRetried = true;
                            // The listener replaces any listener already on the shared manager and
                            // clears itself first, so the refresh runs this retry once; the retry
                            // is skipped if the view was detached in the meantime.
                            cognitoManager.listener = () -> {
                                cognitoManager.listener = null;
                                if (view != null)
                                    fetchReactors(model);
                            };
                            cognitoManager.init();
                        } else if (view != null) {
                            view.hideReactorLoading();
                        }
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void clearView() {
        // Acts only while a view is attached, so a second call does nothing.
        if (view != null) {
            view = null;
            disposables.clear();
            disposables.dispose();
        }
    }
}
