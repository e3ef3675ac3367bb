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

/**
 * Thin layer over LambdaApi. Every method hands its request unchanged to exactly one LambdaApi
 * call inside a lambda and returns the resulting io.reactivex.a_2. Many wrapper names differ from
 * the LambdaApi method they call, so trace an endpoint by the called method, not the wrapper's
 * name. Several unrelated endpoints share CognitoResponse as their response type.
 */
public class ApiService {
    private LambdaApi api;

    private CognitoCachingCredentialsProvider credentials;

    /**
     * This field is package-private, unlike the other two, so classes in this package can reach
     * it.
     */
    SocialLoginManager cognito;

    public ApiService(LambdaApi api, CognitoCachingCredentialsProvider credentials,SocialLoginManager cognito) {
        this.api = api;
        this.credentials = credentials;
        this.cognito = cognito;
    }

    // ****** Security ******

    public io.reactivex.a_2<String> fetchIdentityId() {
        // On the caching provider, getIdentityId can contact Cognito when no id is cached yet, so
        // this call may take network time like the API calls below.
        return io.reactivex.a_2.a(() -> credentials.getIdentityId());
    }




   // ****** Security ******


    public io.reactivex.a_2<ReportedMealIdResponse> reportMealId(ReportedMealIdRequest request) {
        // Despite the wrapper's name, this calls fetchReportedMeals and returns
        // ReportedMealIdResponse.
        return io.reactivex.a_2.a(() -> api.fetchReportedMeals(request));
    }


    public io.reactivex.a_2<AuthResponse> authenticate(AuthRequest request) {
        return io.reactivex.a_2.a(() -> api.authenticate(request));
    }

    public io.reactivex.a_2<FetchUserResponse> fetchUser(FetchUserRequest request) {
        return io.reactivex.a_2.a(() -> api.fetchUser(request));
    }

    public io.reactivex.a_2<SaveDataResponse> saveData(SaveDataRequest request) {
        // Maps to saveUsers on LambdaApi.
        return io.reactivex.a_2.a(() -> api.saveUsers(request));
    }

    public io.reactivex.a_2<FeedResponse> fetchFeed(FeedRequest request) {
        // Goes to getNewsFeed. fetchFeedPage takes the same FeedRequest and returns the same
        // FeedResponse but calls fetchFollowFeed, so the request type alone does not decide which
        // feed is loaded.
        return io.reactivex.a_2.a(() -> api.getNewsFeed(request));
    }

    public io.reactivex.a_2<FeedResponse> fetchFeedPage(FeedRequest request) {
        // Calls fetchFollowFeed, not getNewsFeed.
        return io.reactivex.a_2.a(() -> api.fetchFollowFeed(request));
    }

    public io.reactivex.a_2<FeedDetailResponse> fetchFeedDetail(FeedDetailRequest request) {
        return io.reactivex.a_2.a(() -> api.fetchFeedDetails(request));
    }


    public io.reactivex.a_2<CognitoResponse> saveFcmToken(SaveFCMTokenRequest request) {
        // The FCM token is sent to registerDeviceToken.
        return io.reactivex.a_2.a(() -> api.registerDeviceToken(request));
    }

    public io.reactivex.a_2<UserReactionResponse> sendUserReaction(UserReactionRequest request) {
        // Maps to saveReaction.
        return io.reactivex.a_2.a(() -> api.saveReaction(request));
    }

    public io.reactivex.a_2<CognitoResponse> follow(FollowRequest followRequest){
        // Both following and unfollowing go through the single followUnfollow call.
        return io.reactivex.a_2.a(() -> api.followUnfollow(followRequest));
    }

    public io.reactivex.a_2<NotificationResponse> fetchNotifications(NotificationRequest request) {
        return io.reactivex.a_2.a(() -> api.fetchNotificationList(request));
    }

    public io.reactivex.a_2<CognitoResponse> markNotificationRead(MarkNotificationReadRequest request){
        return io.reactivex.a_2.a(() -> api.markNotificationRead(request));
    }

    public io.reactivex.a_2<NotificationUnreadResponse> fetchUnreadNotifications(NotificationRequest request) {
        // Shares NotificationRequest with fetchNotifications but calls a separate endpoint
        // returning NotificationUnreadResponse.
        return io.reactivex.a_2.a(() -> api.fetchUnreadNotifications(request));
    }

    public io.reactivex.a_2<CognitoResponse> resetNotifications(NotificationResetRequest request){
        return io.reactivex.a_2.a(() -> api.resetNotifications(request));
    }

    public io.reactivex.a_2<ImageDetectionResponse> detectImage(ImageDetectionRequest request){
        return io.reactivex.a_2.a(() -> api.detectImage(request));
    }

    public io.reactivex.a_2<FetchRestaurantsResponse> fetchRestaurants(FetchRestaurantsRequest request){
        return io.reactivex.a_2.a(() -> api.fetchRestaurants(request));
    }

    public io.reactivex.a_2<FetchMenuItemsResponse> fetchMenuItems(FetchMenuItemsRequest request){
        return io.reactivex.a_2.a(() -> api.fetchMenuItems(request));
    }

    public io.reactivex.a_2<TagResponse> fetchTags(){
        // The only call here that takes no request object.
        return io.reactivex.a_2.a(() -> api.fetchTags());
    }

    public io.reactivex.a_2<SaveImagesResponse> saveImages(SaveImagesRequest request){
        return io.reactivex.a_2.a(() -> api.saveImages(request));
    }

    public io.reactivex.a_2<SaveReviewsResponse> saveReviews(SaveReviewsRequest request){
        return io.reactivex.a_2.a(() -> api.saveReviews(request));
    }

    public io.reactivex.a_2<ListReviewsResponse> listReviews(ListReviewsRequest request){
        return io.reactivex.a_2.a(() -> api.listReviews(request));
    }

    public io.reactivex.a_2<CognitoResponse> reportContent(ReportRequest request){
        // Maps to reportIssue.
        return io.reactivex.a_2.a(() -> api.reportIssue(request));
    }


    public io.reactivex.a_2<CognitoResponse> markReviewHelpful(HelpfulReviewRequest request){
        // Marking a review helpful goes through userActions.
        return io.reactivex.a_2.a(() -> api.userActions(request));
    }

    public io.reactivex.a_2<FetchReactorListResponse> fetchReactorList(FetchReactorListRequest request){
        return io.reactivex.a_2.a(() -> api.fetchReactorList(request));
    }

    public io.reactivex.a_2<FetchRestaurantPostsResponse> fetchRestaurantPosts(FetchRestaurantPostsRequest request){
        return io.reactivex.a_2.a(() -> api.fetchRestaurantPosts(request));
    }

    public io.reactivex.a_2<FetchRestaurantDetailResponse> fetchRestaurantDetail(FetchRestaurantDetailRequest request){
        return io.reactivex.a_2.a(() -> api.fetchRestaurantDetail(request));
    }

    public io.reactivex.a_2<UserLogsResponse> fetchUserLogs(UserLogsRequest request){
        return io.reactivex.a_2.a(() -> api.fetchUserLogs(request));
    }

    public io.reactivex.a_2<SearchDishResponse> searchDishes(SearchDishRequest request){
        return io.reactivex.a_2.a(() -> api.searchDishes(request));
    }

    public io.reactivex.a_2<SearchPeopleResponse> searchPeople(SearchPeopleRequest request){
        return io.reactivex.a_2.a(() -> api.searchPeople(request));
    }

    public io.reactivex.a_2<SearchPeopleResponse> fetchFollowerList(FollowerFollowingListRequest request){
        // Calls fetchFollowers. It returns SearchPeopleResponse, the same type as searchPeople, so
        // code handling either list sees one response shape.
        return io.reactivex.a_2.a(() -> api.fetchFollowers(request));
    }

    public io.reactivex.a_2<CognitoResponse> deleteItem(DeleteRequest request){
        // Calls deletePost, although the wrapper is named deleteItem.
        return io.reactivex.a_2.a(() -> api.deletePost(request));
    }

    public io.reactivex.a_2<ElasticSearchDBResponse> searchDatabase(ElasticSearchDBRequest request){
        // Maps to searchElastic.
        return io.reactivex.a_2.a(() -> api.searchElastic(request));
    }

    public io.reactivex.a_2<SearchAutoCompleteResponse> autoCompleteSearch(SearchAutoCompleteRequest request){
        // Maps to autocompleteSearch.
        return io.reactivex.a_2.a(() -> api.autocompleteSearch(request));
    }

    public io.reactivex.a_2<FetchCommentsResponse> fetchComments(FetchCommentsRequest request){
        return io.reactivex.a_2.a(() -> api.fetchComments(request));
    }

    public io.reactivex.a_2<SaveCommentResponse> saveComment(SaveCommentRequest request){
        return io.reactivex.a_2.a(() -> api.saveComment(request));
    }

    public io.reactivex.a_2<EditPostResponse> editPost(EditPostRequest request){
        return io.reactivex.a_2.a(() -> api.editPost(request));
    }

    public io.reactivex.a_2<UserLogsInfoResponse> fetchUserLogsInfo(UserLogsRequest request){
        // Shares UserLogsRequest with fetchUserLogs but calls fetchUserLogsInfo and returns
        // UserLogsInfoResponse.
        return io.reactivex.a_2.a(() -> api.fetchUserLogsInfo(request));
    }

    public io.reactivex.a_2<FetchFollowersCountResponse> fetchFollowersCount(FetchFollowersCountRequest request){
        return io.reactivex.a_2.a(() -> api.fetchFollowersCount(request));
    }

    public io.reactivex.a_2<GetEventResponse> fetchEvent(GetEventRequest request){
        // Maps to getEvent.
        return io.reactivex.a_2.a(() -> api.getEvent(request));
    }

    public io.reactivex.a_2<SaveEventParticipationResponse> saveEventParticipation(SaveEventParticipationRequest request){
        return io.reactivex.a_2.a(() -> api.saveEventParticipation(request));
    }
    public io.reactivex.a_2<FetchLatestVersionResponse> fetchLatestVersion(FetchLatestVersionRequest request){
        return io.reactivex.a_2.a(() -> api.fetchLatestVersion(request));
    }

    public io.reactivex.a_2<EditReviewResponse> editReview(EditReviewRequest request){
        return io.reactivex.a_2.a(() -> api.editReview(request));
    }

}
