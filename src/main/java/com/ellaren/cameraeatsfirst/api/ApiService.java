/*
 * Wraps the app's backend calls and the Cognito identity lookup in RxJava Singles, so callers pick
 * the thread and get errors through the stream instead of as thrown exceptions. Calling a method
 * only builds the Single; the callable runs on each subscription, so subscribing twice sends the
 * request twice. The credentials provider serves only the identity lookup, and the LambdaApi
 * instance serves every other wrapper. An exception from a call, or a null result (which
 * fromCallable rejects), reaches the subscriber as onError.
 */
package com.ellaren.cameraeatsfirst.api;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.common.model.TagResponse;
import com.ellaren.cameraeatsfirst.commonUI.report.model.ReportRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveReviewsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveReviewsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.EditReviewRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.EditReviewResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FollowRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.HelpfulReviewRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.SaveCommentRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.SaveCommentResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.UserReactionRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.UserReactionResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request.SearchDishRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request.SearchPeopleRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchDishResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailResponse;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.MarkNotificationReadRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationResetRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationResponse;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationUnreadResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.DeleteRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPostRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPostResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FollowerFollowingListRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBRequest;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchAutoCompleteRequest;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchAutoCompleteResponse;
import com.ellaren.cameraeatsfirst.login.ReportedMealIdRequest;
import com.ellaren.cameraeatsfirst.login.ReportedMealIdResponse;
import com.ellaren.cameraeatsfirst.login.model.AuthRequest;
import com.ellaren.cameraeatsfirst.login.model.AuthResponse;
import com.ellaren.cameraeatsfirst.login.model.FetchLatestVersionRequest;
import com.ellaren.cameraeatsfirst.login.model.FetchLatestVersionResponse;
import com.ellaren.cameraeatsfirst.login.model.FetchUserRequest;
import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;
import com.ellaren.cameraeatsfirst.login.model.GetEventRequest;
import com.ellaren.cameraeatsfirst.login.model.GetEventResponse;
import com.ellaren.cameraeatsfirst.login.model.SaveDataRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveDataResponse;
import com.ellaren.cameraeatsfirst.login.model.SaveEventParticipationRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveEventParticipationResponse;
import com.ellaren.cameraeatsfirst.login.model.UserLogsInfoResponse;
import com.ellaren.cameraeatsfirst.push_notification.SaveFCMTokenRequest;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.CognitoResponse;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.Single;

/**
 * Thin layer over LambdaApi. Every method hands its request unchanged to exactly one LambdaApi
 * call inside a lambda and returns the resulting Single. Many wrapper names differ from
 * the LambdaApi method they call, so trace an endpoint by the called method, not the wrapper's
 * name. Several unrelated endpoints share CognitoResponse as their response type.
 */
public class ApiService {
    /**
     * Backend client read inside every endpoint callable. It must be set before any returned
     * Single is subscribed, because nothing here checks it.
     */
    private LambdaApi api;

    /**
     * Read only by fetchIdentityId, and only when that Single is subscribed, never when it is
     * built.
     */
    private CognitoCachingCredentialsProvider credentials;

    SocialLoginManager cognito;

    /**
     * Stores references only. A null api or credentials does not fail here; it shows up later as a
     * NullPointerException delivered to onError when a returned Single is subscribed.
     */
    public ApiService(LambdaApi api, CognitoCachingCredentialsProvider credentials,SocialLoginManager cognito) {
        this.api = api;
        this.credentials = credentials;
        this.cognito = cognito;
    }

    // ****** Security ******

    public Single<String> fetchIdentityId() {
        // The id is read at subscription time. A Single built before sign-in therefore returns
        // whatever identity the provider holds when it is subscribed, not when this method was
        // called.
        return Single.fromCallable(() -> credentials.getIdentityId());
    }




   // ****** Security ******


    public Single<ReportedMealIdResponse> fetchReportedMeals(ReportedMealIdRequest request) {
        // Runs on the subscribing thread unless the caller adds subscribeOn, as with every wrapper
        // in this class.
        return Single.fromCallable(() -> api.fetchReportedMeals(request));
    }


    /**
     * Name and endpoint match here. A failure inside authenticate surfaces only as onError, so
     * callers must handle the error path to learn that sign-in failed.
     */
    public Single<AuthResponse> authenticate(AuthRequest request) {
        return Single.fromCallable(() -> api.authenticate(request));
    }

    /**
     * Returns the FetchUserResponse from fetchUser unchanged; no fields are read or merged on the
     * way.
     */
    public Single<FetchUserResponse> fetchUser(FetchUserRequest request) {
        return Single.fromCallable(() -> api.fetchUser(request));
    }

    /**
     * Wrapper name and endpoint differ: saveData calls saveUsers.
     */
    public Single<SaveDataResponse> saveData(SaveDataRequest request) {
        return Single.fromCallable(() -> api.saveUsers(request));
    }

    public Single<FeedResponse> fetchFeed(FeedRequest request) {
        // Goes to getNewsFeed. fetchFollowFeed takes the same FeedRequest and returns the same
        // FeedResponse but loads the Following feed, so the request type alone does not decide which
        // feed is loaded.
        return Single.fromCallable(() -> api.getNewsFeed(request));
    }

    /**
     * Same request and response types as fetchFeed, but a different endpoint. Swapping these two
     * calls compiles cleanly yet loads the other feed.
     */
    public Single<FeedResponse> fetchFollowFeed(FeedRequest request) {
        return Single.fromCallable(() -> api.fetchFollowFeed(request));
    }

    /**
     * Calls fetchFeedDetails, with a plural s that the wrapper name lacks.
     */
    public Single<FeedDetailResponse> fetchFeedDetail(FeedDetailRequest request) {
        return Single.fromCallable(() -> api.fetchFeedDetails(request));
    }


    /**
     * Calls registerDeviceToken. The result is typed as the shared CognitoResponse, so nothing in
     * the type ties it to token registration.
     */
    public Single<CognitoResponse> saveFcmToken(SaveFCMTokenRequest request) {
        return Single.fromCallable(() -> api.registerDeviceToken(request));
    }

    /**
     * Calls saveReaction, not a method named after this wrapper.
     */
    public Single<UserReactionResponse> sendUserReaction(UserReactionRequest request) {
        return Single.fromCallable(() -> api.saveReaction(request));
    }

    /**
     * Calls followUnfollow with the request as given. This class adds no follow or unfollow choice
     * of its own.
     */
    public Single<CognitoResponse> follow(FollowRequest followRequest){
        return Single.fromCallable(() -> api.followUnfollow(followRequest));
    }

    /**
     * Takes the same NotificationRequest as fetchUnreadNotifications. This one calls
     * fetchNotificationList and returns the full NotificationResponse.
     */
    public Single<NotificationResponse> fetchNotifications(NotificationRequest request) {
        return Single.fromCallable(() -> api.fetchNotificationList(request));
    }

    /**
     * Result uses the shared CognitoResponse type, like saveFcmToken, follow, resetNotifications,
     * reportContent, markReviewHelpful and deletePost.
     */
    public Single<CognitoResponse> markNotificationRead(MarkNotificationReadRequest request){
        return Single.fromCallable(() -> api.markNotificationRead(request));
    }

    /**
     * Same request type as fetchNotifications, but a separate endpoint and a
     * NotificationUnreadResponse result.
     */
    public Single<NotificationUnreadResponse> fetchUnreadNotifications(NotificationRequest request) {
        return Single.fromCallable(() -> api.fetchUnreadNotifications(request));
    }

    /**
     * Calls resetNotifications with a NotificationResetRequest, a separate request type from
     * markNotificationRead's.
     */
    public Single<CognitoResponse> resetNotifications(NotificationResetRequest request){
        return Single.fromCallable(() -> api.resetNotifications(request));
    }

    /**
     * Passes the ImageDetectionRequest straight to detectImage; any image data it holds travels as
     * the request carries it.
     */
    public Single<ImageDetectionResponse> detectImage(ImageDetectionRequest request){
        return Single.fromCallable(() -> api.detectImage(request));
    }

    public Single<FetchRestaurantsResponse> fetchRestaurants(FetchRestaurantsRequest request){
        return Single.fromCallable(() -> api.fetchRestaurants(request));
    }

    public Single<FetchMenuItemsResponse> fetchMenuItems(FetchMenuItemsRequest request){
        return Single.fromCallable(() -> api.fetchMenuItems(request));
    }

    /**
     * The only endpoint wrapper with no request argument; the lambda calls fetchTags with nothing.
     */
    public Single<TagResponse> fetchTags(){
        return Single.fromCallable(() -> api.fetchTags());
    }

    /**
     * Calls saveImages; saveReviews below is a separate call with its own request and response
     * types.
     */
    public Single<SaveImagesResponse> saveImages(SaveImagesRequest request){
        return Single.fromCallable(() -> api.saveImages(request));
    }

    public Single<SaveReviewsResponse> saveReviews(SaveReviewsRequest request){
        return Single.fromCallable(() -> api.saveReviews(request));
    }

    /**
     * Calls listReviews; the returned ListReviewsResponse comes back as the endpoint produced it.
     */
    public Single<ListReviewsResponse> listReviews(ListReviewsRequest request){
        return Single.fromCallable(() -> api.listReviews(request));
    }

    /**
     * Wrapper name and endpoint differ: reportContent calls reportIssue.
     */
    public Single<CognitoResponse> reportContent(ReportRequest request){
        return Single.fromCallable(() -> api.reportIssue(request));
    }


    /**
     * Calls the generically named userActions endpoint, so searching LambdaApi for a
     * helpful-review method finds nothing.
     */
    public Single<CognitoResponse> markReviewHelpful(HelpfulReviewRequest request){
        return Single.fromCallable(() -> api.userActions(request));
    }

    /**
     * Calls fetchReactorList with the request unchanged.
     */
    public Single<FetchReactorListResponse> fetchReactorList(FetchReactorListRequest request){
        return Single.fromCallable(() -> api.fetchReactorList(request));
    }

    /**
     * Calls fetchRestaurantPosts; restaurant details come from the separate fetchRestaurantDetail
     * call below.
     */
    public Single<FetchRestaurantPostsResponse> fetchRestaurantPosts(FetchRestaurantPostsRequest request){
        return Single.fromCallable(() -> api.fetchRestaurantPosts(request));
    }

    public Single<FetchRestaurantDetailResponse> fetchRestaurantDetail(FetchRestaurantDetailRequest request){
        return Single.fromCallable(() -> api.fetchRestaurantDetail(request));
    }

    /**
     * Shares UserLogsRequest with fetchUserLogsInfo but calls fetchUserLogs and returns
     * UserLogsResponse.
     */
    public Single<UserLogsResponse> fetchUserLogs(UserLogsRequest request){
        return Single.fromCallable(() -> api.fetchUserLogs(request));
    }

    /**
     * Calls searchDishes; people search below uses a different request and response pair.
     */
    public Single<SearchDishResponse> searchDishes(SearchDishRequest request){
        return Single.fromCallable(() -> api.searchDishes(request));
    }

    /**
     * Returns SearchPeopleResponse, the same type fetchFollowerList returns, so one parser or
     * adapter can serve both lists.
     */
    public Single<SearchPeopleResponse> searchPeople(SearchPeopleRequest request){
        return Single.fromCallable(() -> api.searchPeople(request));
    }

    /**
     * Calls fetchFollowers but answers with SearchPeopleResponse, the people-search result type.
     */
    public Single<SearchPeopleResponse> fetchFollowerList(FollowerFollowingListRequest request){
        return Single.fromCallable(() -> api.fetchFollowers(request));
    }

    /**
     * Calls deletePost with a DeleteRequest; the result is the shared CognitoResponse type.
     */
    public Single<CognitoResponse> deletePost(DeleteRequest request){
        return Single.fromCallable(() -> api.deletePost(request));
    }

    /**
     * Wrapper name and endpoint differ: searchDatabase calls searchElastic.
     */
    public Single<ElasticSearchDBResponse> searchDatabase(ElasticSearchDBRequest request){
        return Single.fromCallable(() -> api.searchElastic(request));
    }

    /**
     * Calls autocompleteSearch, spelled with a lower-case c unlike this wrapper.
     */
    public Single<SearchAutoCompleteResponse> autoCompleteSearch(SearchAutoCompleteRequest request){
        return Single.fromCallable(() -> api.autocompleteSearch(request));
    }

    /**
     * Calls fetchComments; comments are saved through the separate saveComment call below.
     */
    public Single<FetchCommentsResponse> fetchComments(FetchCommentsRequest request){
        return Single.fromCallable(() -> api.fetchComments(request));
    }

    public Single<SaveCommentResponse> saveComment(SaveCommentRequest request){
        return Single.fromCallable(() -> api.saveComment(request));
    }

    /**
     * Calls editPost with an EditPostRequest; reviews are edited through editReview instead.
     */
    public Single<EditPostResponse> editPost(EditPostRequest request){
        return Single.fromCallable(() -> api.editPost(request));
    }

    /**
     * Same UserLogsRequest as fetchUserLogs, but it calls fetchUserLogsInfo and returns
     * UserLogsInfoResponse.
     */
    public Single<UserLogsInfoResponse> fetchUserLogsInfo(UserLogsRequest request){
        return Single.fromCallable(() -> api.fetchUserLogsInfo(request));
    }

    /**
     * Calls fetchFollowersCount; the follower list itself comes from fetchFollowerList.
     */
    public Single<FetchFollowersCountResponse> fetchFollowersCount(FetchFollowersCountRequest request){
        return Single.fromCallable(() -> api.fetchFollowersCount(request));
    }

    /**
     * Wrapper name and endpoint differ: fetchEvent calls getEvent.
     */
    public Single<GetEventResponse> fetchEvent(GetEventRequest request){
        return Single.fromCallable(() -> api.getEvent(request));
    }

    /**
     * Calls saveEventParticipation with the request unchanged.
     */
    public Single<SaveEventParticipationResponse> saveEventParticipation(SaveEventParticipationRequest request){
        return Single.fromCallable(() -> api.saveEventParticipation(request));
    }
    /**
     * Calls fetchLatestVersion; this class does not compare the result with the running app.
     */
    public Single<FetchLatestVersionResponse> fetchLatestVersion(FetchLatestVersionRequest request){
        return Single.fromCallable(() -> api.fetchLatestVersion(request));
    }

    /**
     * Calls editReview; this is separate from editPost above.
     */
    public Single<EditReviewResponse> editReview(EditReviewRequest request){
        return Single.fromCallable(() -> api.editReview(request));
    }

}
