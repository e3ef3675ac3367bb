/*
 * Declares every remote backend call the app makes, as one AWS Lambda function per method. The
 * Lambda Invoker's factory builds a proxy for the interface. Each call turns its request object
 * into a JSON payload, invokes the function named in the method's annotation, and reads the JSON
 * reply back into the declared response type. Each method pins the same qualifier, so every call
 * reaches the same deployed version or alias of its function. Several methods share one function
 * name but send different request types.
 */
package com.ellaren.cameraeatsfirst.api;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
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

/**
 * The proxy's calls run synchronously and block until the function replies, so on Android they
 * belong off the main thread. A function error or a network failure comes back as an exception
 * thrown from the proxy call.
 */
public interface LambdaApi {

    /**
     * Takes no argument, so the function is invoked without a request object from the caller. The
     * reply is mapped onto TagResponse.
     */
    @LambdaFunction(functionName = "CF-fetchTags", qualifier = "pro-v2_19")
    TagResponse fetchTags();

    /**
     * Shares the CF-fetchMenuItems function with fetchRestaurantPosts. Renaming or redeploying
     * that function affects both the camera menu lookup and the restaurant posts list.
     */
    @LambdaFunction(functionName = "CF-fetchMenuItems", qualifier = "pro-v2_19")
    FetchMenuItemsResponse fetchMenuItems(FetchMenuItemsRequest body);

    @LambdaFunction(functionName = "CF-fetchRestaurants", qualifier = "pro-v2_19")
    FetchRestaurantsResponse fetchRestaurants(FetchRestaurantsRequest body);

    /**
     * The request goes out as JSON, so any image data in ImageDetectionRequest is serialized
     * inline with the rest of the payload.
     */
    @LambdaFunction(functionName = "CF-imageDetection", qualifier = "pro-v2_19")
    ImageDetectionResponse detectImage(ImageDetectionRequest body);

    @LambdaFunction(functionName = "CF-saveImages", qualifier = "pro-v2_19")
    SaveImagesResponse saveImages(SaveImagesRequest body);

    @LambdaFunction(functionName = "CF-saveReviews", qualifier = "pro-v2_19")
    SaveReviewsResponse saveReviews(SaveReviewsRequest body);

    @LambdaFunction(functionName = "CF-editReview", qualifier = "pro-v2_19")
    EditReviewResponse editReview(EditReviewRequest body);

    /**
     * Uses the same FeedRequest type as fetchFollowFeed, but it targets CF-getNewsFeed, so a
     * single request object can be sent to either feed.
     */
    @LambdaFunction(functionName = "CF-getNewsFeed", qualifier = "pro-v2_19")
    FeedResponse getNewsFeed(FeedRequest body);

    @LambdaFunction(functionName = "CF-fetchComments", qualifier = "pro-v2_19")
    FetchCommentsResponse fetchComments(FetchCommentsRequest body);

    @LambdaFunction(functionName = "CF-fetchReactorList", qualifier = "pro-v2_19")
    FetchReactorListResponse fetchReactorList(FetchReactorListRequest body);

    @LambdaFunction(functionName = "CF-fetchRestaurantDetails", qualifier = "pro-v2_19")
    FetchRestaurantDetailResponse fetchRestaurantDetail(FetchRestaurantDetailRequest body);

    /**
     * Targets CF-fetchMenuItems, the same function as fetchMenuItems, yet sends
     * FetchRestaurantPostsRequest and expects FetchRestaurantPostsResponse. Both types must stay
     * compatible with whatever JSON that one function accepts and returns.
     */
    @LambdaFunction(functionName = "CF-fetchMenuItems", qualifier = "pro-v2_19")
    FetchRestaurantPostsResponse fetchRestaurantPosts(FetchRestaurantPostsRequest body);

    @LambdaFunction(functionName = "CF-listReviews", qualifier = "pro-v2_19")
    ListReviewsResponse listReviews(ListReviewsRequest body);

    @LambdaFunction(functionName = "CF-saveComment", qualifier = "pro-v2_19")
    SaveCommentResponse saveComment(SaveCommentRequest body);

    @LambdaFunction(functionName = "CF-saveReactions", qualifier = "pro-v2_19")
    UserReactionResponse saveReaction(UserReactionRequest body);

    /**
     * Shares CF-searchAutocomplete with autocompleteSearch. This method reads the reply as
     * SearchDishResponse, while the other reads it as SearchAutoCompleteResponse.
     */
    @LambdaFunction(functionName = "CF-searchAutocomplete", qualifier = "pro-v2_19")
    SearchDishResponse searchDishes(SearchDishRequest body);

    @LambdaFunction(functionName = "CF-searchUsers", qualifier = "pro-v2_19")
    SearchPeopleResponse searchPeople(SearchPeopleRequest body);

    /**
     * Shares CF-fetchFollowers with fetchFollowersCount. Here the reply is read as
     * SearchPeopleResponse, the same type that searchPeople returns, so the follower list can use
     * the people-list shape.
     */
    @LambdaFunction(functionName = "CF-fetchFollowers", qualifier = "pro-v2_19")
    SearchPeopleResponse fetchFollowers(FollowerFollowingListRequest body);

    @LambdaFunction(functionName = "CF-fetchFeedDetails", qualifier = "pro-v2_19")
    FeedDetailResponse fetchFeedDetails(FeedDetailRequest body);

    /**
     * Shares CF-fetchNotificationList and the NotificationRequest type with
     * fetchUnreadNotifications. The two methods differ only in the response class the reply is
     * mapped onto.
     */
    @LambdaFunction(functionName = "CF-fetchNotificationList", qualifier = "pro-v2_19")
    NotificationResponse fetchNotificationList(NotificationRequest body);

    @LambdaFunction(functionName = "CF-editPost", qualifier = "pro-v2_19")
    EditPostResponse editPost(EditPostRequest body);

    /**
     * Shares CF-fetchFollowers with fetchFollowers, but sends FetchFollowersCountRequest and reads
     * the reply as FetchFollowersCountResponse.
     */
    @LambdaFunction(functionName = "CF-fetchFollowers", qualifier = "pro-v2_19")
    FetchFollowersCountResponse fetchFollowersCount(FetchFollowersCountRequest body);

    /**
     * Shares CF-userLogs and UserLogsRequest with fetchUserLogsInfo. The reply is read here as
     * UserLogsResponse.
     */
    @LambdaFunction(functionName = "CF-userLogs", qualifier = "pro-v2_19")
    UserLogsResponse fetchUserLogs(UserLogsRequest body);

    @LambdaFunction(functionName = "CF-elasticSearchDB", qualifier = "pro-v2_19")
    ElasticSearchDBResponse searchElastic(ElasticSearchDBRequest body);

    /**
     * Shares CF-searchAutocomplete with searchDishes. The request and response here are
     * SearchAutoCompleteRequest and SearchAutoCompleteResponse.
     */
    @LambdaFunction(functionName = "CF-searchAutocomplete", qualifier = "pro-v2_19")
    SearchAutoCompleteResponse autocompleteSearch(SearchAutoCompleteRequest body);

    @LambdaFunction(functionName = "CF-reportedMeals", qualifier = "pro-v2_19")
    ReportedMealIdResponse fetchReportedMeals(ReportedMealIdRequest body);

    /**
     * The reply is mapped onto AuthResponse. Like every method here, this call is a plain Lambda
     * invocation, and any credentials it needs come from the client the proxy was built with.
     */
    @LambdaFunction(functionName = "CF-auth", qualifier = "pro-v2_19")
    AuthResponse authenticate(AuthRequest body);

    @LambdaFunction(functionName = "CF-fetchLatestVersion", qualifier = "pro-v2_19")
    FetchLatestVersionResponse fetchLatestVersion(FetchLatestVersionRequest body);

    @LambdaFunction(functionName = "CF-fetchUser", qualifier = "pro-v2_19")
    FetchUserResponse fetchUser(FetchUserRequest body);

    @LambdaFunction(functionName = "CF-getEvent", qualifier = "pro-v2_19")
    GetEventResponse getEvent(GetEventRequest body);

    /**
     * Shares CF-saveUsers with resetNotifications. This method sends SaveDataRequest and reads the
     * reply as SaveDataResponse.
     */
    @LambdaFunction(functionName = "CF-saveUsers", qualifier = "pro-v2_19")
    SaveDataResponse saveUsers(SaveDataRequest body);

    @LambdaFunction(functionName = "CF-saveEventParticipation", qualifier = "pro-v2_19")
    SaveEventParticipationResponse saveEventParticipation(SaveEventParticipationRequest body);

    /**
     * Returns the generic CognitoResponse rather than a dedicated type. The same holds for every
     * call from here through registerDeviceToken, so their replies share one shape.
     */
    @LambdaFunction(functionName = "CF-reportIssue", qualifier = "pro-v2_19")
    CognitoResponse reportIssue(ReportRequest body);

    /**
     * Sends FollowRequest to CF-followUnfollow. The reply is read as the shared CognitoResponse.
     */
    @LambdaFunction(functionName = "CF-followUnfollow", qualifier = "pro-v2_19")
    CognitoResponse followUnfollow(FollowRequest body);

    /**
     * The method name differs from its request type: HelpfulReviewRequest is sent to the function
     * CF-userActions.
     */
    @LambdaFunction(functionName = "CF-userActions", qualifier = "pro-v2_19")
    CognitoResponse userActions(HelpfulReviewRequest body);

    /**
     * The function name CF-markIssueRead differs from the method name, so renaming the method does
     * not change which function is called. Only the annotation decides that.
     */
    @LambdaFunction(functionName = "CF-markIssueRead", qualifier = "pro-v2_19")
    CognitoResponse markNotificationRead(MarkNotificationReadRequest body);

    /**
     * Targets CF-saveUsers, the function behind saveUsers, with a NotificationResetRequest
     * payload. The reply is read as CognitoResponse instead of SaveDataResponse.
     */
    @LambdaFunction(functionName = "CF-saveUsers", qualifier = "pro-v2_19")
    CognitoResponse resetNotifications(NotificationResetRequest body);

    @LambdaFunction(functionName = "CF-deletePost", qualifier = "pro-v2_19")
    CognitoResponse deletePost(DeleteRequest body);

    /**
     * Sends the SaveFCMTokenRequest payload to CF-registerDeviceTokenToSNS and reads the reply as
     * CognitoResponse.
     */
    @LambdaFunction(functionName = "CF-registerDeviceTokenToSNS", qualifier = "pro-v2_19")
    CognitoResponse registerDeviceToken(SaveFCMTokenRequest body);

    /**
     * Takes the same FeedRequest as getNewsFeed but calls CF-fetchFollowFeed. It returns the same
     * FeedResponse, so both feeds can be handled by one response type.
     */
    @LambdaFunction(functionName = "CF-fetchFollowFeed", qualifier = "pro-v2_19")
    FeedResponse fetchFollowFeed(FeedRequest body);

    /**
     * Same function and request as fetchNotificationList. The reply is mapped onto
     * NotificationUnreadResponse, so only the fields that class declares are read from it.
     */
    @LambdaFunction(functionName = "CF-fetchNotificationList", qualifier = "pro-v2_19")
    NotificationUnreadResponse fetchUnreadNotifications(NotificationRequest body);

    /**
     * Same function and request as fetchUserLogs. The reply is read as UserLogsInfoResponse, so
     * changes to the CF-userLogs reply must suit both response classes.
     */
    @LambdaFunction(functionName = "CF-userLogs", qualifier = "pro-v2_19")
    UserLogsInfoResponse fetchUserLogsInfo(UserLogsRequest body);

}
