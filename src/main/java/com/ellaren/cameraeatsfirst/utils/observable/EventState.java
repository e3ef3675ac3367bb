/*
 * Holds the fields describing one event or profile change (ids, texts, counts, media URLs,
 * reactions, follow state) and broadcasts changes to its observers through java.util.Observable.
 * Callers set the fields they need and then call notifyChanged, and observers read the fields back
 * through the getters. No setter notifies anyone by itself, so a field change with no later
 * notifyChanged is never seen.
 */
package com.ellaren.cameraeatsfirst.utils.observable;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.ReactorDetails;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPost;
import com.ellaren.cameraeatsfirst.login.model.GetEventResponse;

import java.util.List;
import java.util.Observable;

public class EventState extends Observable
{
    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Null until setAuthToken is called.
     */
    private String authToken;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * A Boolean wrapper that stays null until set, so unboxing it to boolean before it is set
     * throws NullPointerException.
     */
    private Boolean success;

    public GetEventResponse.Data getEventData() {
        return eventData;
    }

    public void setEventData(GetEventResponse.Data eventData) {
        this.eventData = eventData;
    }

    /**
     * Stays null until set.
     */
    private GetEventResponse.Data eventData;

    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getReactors.
     */
    private List<ReactorDetails> reactors;

    public void setReactors(List<ReactorDetails> reactors) {
        this.reactors = reactors;
    }

    public List<ReactorDetails> getReactors() {
        return reactors;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Public, so it can also be written directly, without setEventId.
     */
    public String eventId;

    public int getCount() {
        return count;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    private String comment;

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Defaults to 0 until setCount is called.
     */
    private int count;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null until set; getTitle returns null for an event with no title.
     */
    private String title = null;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String description;


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    private String location;

    /**
     * setChanged must come first, because Observable only notifies when its changed flag is set;
     * notifyObservers then clears the flag and calls each observer on the calling thread, with
     * null as its argument.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts false.
     */
    private boolean active = false;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    private String thumbnailUrl = null;

    /**
     * The Integer is unboxed into the int field, so passing null throws NullPointerException.
     */
    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private int pageNumber;
    private String message;

    public int getPageNumber() {
        return pageNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * Starts at 0 and changes only through setLikes.
     */
    private int likes = 0;

    public int getLikes() {
        return likes;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private String photoUrl;
    private String videoUrl;

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /**
     * Integer wrapper, so null means no rating was set; unboxing it before it is set throws
     * NullPointerException.
     */
    private Integer rating;
    private EditPost editPost;

    public EditPost getEditPost() {
        return editPost;
    }

    public void setEditPost(EditPost editPost) {
        this.editPost = editPost;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    private String eventType;

    public String getMealId() {
        return mealId;
    }

    public void setMealId(String mealId) {
        this.mealId = mealId;
    }

    private String mealId;

    public String getUserReaction() {
        return userReaction;
    }

    public void setUserReaction(String userReaction) {
        this.userReaction = userReaction;
    }

    private String userReaction;

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    private String reviewId;

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    private String reviewText;

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * Null until set, unlike the int counts, which default to 0.
     */
    private Integer commentsCount;

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    private boolean following;

    public String getUserFollowingId() {
        return userFollowingId;
    }

    public void setUserFollowingId(String userFollowingId) {
        this.userFollowingId = userFollowingId;
    }

    private String userFollowingId;

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    private int reviewCount;

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    private int followerCount;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    private String firstName;

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    private String lastName;

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    private String profileImageUrl;

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Null until set, so callers need a null check before they unbox it.
     */
    private Boolean forceUpdate;
}
