/*
 * Renders notification rows in a RecyclerView, choosing each row's icon, texts, colours and follow
 * button from its notification type string. setNotifications stores a copy of the incoming list
 * and redraws. updateFollowState and removeUnReviewedNotifications change that copy in place and
 * then redraw, and the removal also tells the listener when no rows are left. Taps on a row or on
 * a follow button are passed to the NotificationListener, and a row tap also marks its model read
 * before a full redraw repaints it. The list stays null until setNotifications is first called, so
 * getItemCount reports zero until then.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Holds the adapter's own copy, made by setNotifications, and stays null before the first call
     * to it; every method that reads it either checks for null or runs only after rows exist.
     */
    public List<NotificationModel> notifications;

    /**
     * Gives the full month name, a two-digit day and the year, then a literal "at", then a 12-hour
     * time with an AM/PM marker, all in the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy 'at' hh:mm a", Locale.getDefault());

    private Context context;
    private NotificationListener listener;
    /**
     * Compared with a comment row's meal creator id, so the viewer's own posts read as "your
     * post".
     */
    private String currentUserId;

    public NotificationAdapter(Context context, NotificationListener listener, String currentUserId) {
        this.context = context;
        this.listener = listener;
        this.currentUserId = currentUserId;
    }
    public void setNotifications(List<NotificationModel> updatedNotifications) {
        // The ArrayList copy means later removals here never shrink the caller's list. The copy is
        // shallow, so follow and read-state changes made on the models are still seen through the
        // caller's list.
        notifications = new ArrayList<>(updatedNotifications);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderGeneric, int position) {
        // onCreateViewHolder only ever creates NotificationViewHolder, so this check always passes
        // for holders made by this adapter.
        if (holderGeneric instanceof NotificationViewHolder) {
            NotificationViewHolder holder = (NotificationViewHolder) holderGeneric;
            NotificationModel notification = notifications.get(position);

            holder.bind(notification);
        }
    }

    /**
     * Updates every "follow" row from the given user, since one follower can appear in more than
     * one row. Rows with a null model, type or follower id are skipped, and a list not loaded yet
     * has nothing to update.
     */
    public void updateFollowState(boolean follow, String userId) {
        if (notifications == null) {
            return;
        }
        for (NotificationModel model : notifications) {
            if (model == null || model.getNotificationType() == null || !model.getNotificationType().equals("follow") || model.getFollowerUserId() == null || !model.getFollowerUserId().equals(userId)) {
                continue;
            }

            model.setFollowing(follow);
        }

        // Redraws every row even when no model matched userId.
        notifyDataSetChanged();
    }

    /**
     * Removes every "unReviewed" row for the given meal. A row with a null meal id or null type is
     * kept. After the removal the listener learns if the list is now empty, and then the rows are
     * redrawn.
     */
    public void removeUnReviewedNotifications(String mealId) {
        if(notifications != null) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing from the list inside a for-each loop would throw.
            Iterator<NotificationModel> iter = notifications.iterator();

            while (iter.hasNext()) {
                NotificationModel notificationModel = iter.next();
                if(notificationModel.getMealId() != null && notificationModel.getMealId().equals(mealId) && notificationModel.getNotificationType() != null && notificationModel.getNotificationType().equals("unReviewed")) {
                    iter.remove();
                }
            }
            // This fires whenever the list ends up empty, including when it was already empty
            // before the call, and it runs before the redraw.
            if (notifications.size() == 0) {
                listener.onNotificationsEmpty();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }

    /**
     * Looks up the row's views once when the holder is created. bind then refills them each time
     * the holder is reused for another position.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView icon;
        private ImageView image;
        private TextView topText;
        private TextView middleText;
        private TextView bottomText;
        private TextView followButton;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.notification_relativelayout);
            icon = itemView.findViewById(R.id.notification_icon);
            image = itemView.findViewById(R.id.notification_image);
            topText = itemView.findViewById(R.id.notification_textview_top);
            middleText = itemView.findViewById(R.id.notification_textview_middle);
            bottomText = itemView.findViewById(R.id.notification_textview_bottom);
            followButton = itemView.findViewById(R.id.notification_followpeople_button);
        }

        public void bind(final NotificationModel notification) {
            // Holders are recycled, so each bind first restores the defaults: image and date
            // visible, follow button hidden, white background. The type switch below then hides
            // only what that type does not show.
            image.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // Timestamps are in seconds
            String date;
            // The notification type must be non-null, because equals is called on it here.
            // Reaction rows are dated by the last reaction, and every other type by the creation
            // time.
            if(notification.getNotificationType().equals("reaction")) {
                // Seconds are multiplied by 1000L so the product is a long. For example,
                // 1,600,000,000 s becomes 1,600,000,000,000 ms, which would overflow an int.
                date = notification.getLastReactedTime() == null ? "" : dateFormat.format(new Date(notification.getLastReactedTime() * 1000L));
            } else {
                // getCreatedTimestamp turns a missing value into 0, so this branch formats epoch
                // zero instead of producing the empty string.
                date = notification.getCreatedTimestamp() == null ? "" : dateFormat.format(new Date(notification.getCreatedTimestamp() * 1000L));
            }
            bottomText.setText(date);

            // Requests the post image through AppUtils.buildResizedUrl with a size argument of
            // 100.
            AppUtils.loadImage(context, AppUtils.buildResizedUrl(notification.getImageUrl(), 100), image);


                // Replaces the white set above: read rows stay white and unread rows get the
                // tinted colour. The read status is a Boolean, so it must be non-null when it is
                // unboxed here.
                container.setBackgroundColor(notification.getNotificationReadStatus() ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.color_FFF5EA));



            middleText.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            // Reaction rows and any type not listed below take the default branch. Middle text and
            // image are made visible again first, because an earlier bind of a follow or comment
            // row may have hidden them.
            switch (notification.getNotificationType()) {
                default:
                    AppUtils.loadImage(context, AppUtils.buildThumbnailUrl(notification.getLastUserImageUrl()), icon);
                    topText.setText("Yum!");
                    // The count includes the last reacting user. For example, a yum count of 4
                    // gives "&3 other people reacted", while a count of 1 or 0 gives plain
                    // "reacted".
                    String introText = (notification.getYumCount() - 1) <= 0 ? "reacted" : "&" + (notification.getYumCount() - 1) + " other people reacted";
                    middleText.setText(notification.getLastUserFirstName() + " " + notification.getLastUserLastName() + " " + introText + " to your dish.");
                    break;
                case "comment":
                    AppUtils.loadImage(context, AppUtils.buildThumbnailUrl(notification.getLastUserImageUrl()), icon);
                    String otherCommenters = "";
                    // Counts distinct commenters, not comments. For example, 3 distinct commenters
                    // add " & 2 others", 2 add " & 1 other", and 1 or 0 add nothing.
                    if (notification.countUniqueCommenters() > 1) {
                        otherCommenters = " & " + String.valueOf(notification.countUniqueCommenters() - 1)
                            + ((notification.countUniqueCommenters() - 1 <= 1) ? " other" : " others");
                    }
                    String commenterFirstName = notification.getCommenterFirstName(); String whosePost;
                    // Checks run in order: the viewer owns the post ("your"), then the commenter
                    // owns it ("their"), otherwise the creator's first name in possessive form.
                    // The second check needs a non-null meal creator id.
                    if (currentUserId.equals(notification.getMealCreatorUserId())) {
                        whosePost = " your";
                    } else if (notification.getMealCreatorUserId().equals(notification.getCommenterUserId())) {
                        whosePost = " their";
                    } else {
                        whosePost = " " + notification.getMealCreatorFirstName() + "'s";
                    }

                    topText.setText(commenterFirstName + " " + notification.getCommenterLastName() + otherCommenters + " commented on" + whosePost + " post");
                    middleText.setVisibility(View.GONE);

                    // This Glide request targets the same icon as the AppUtils load above and
                    // replaces it, so the commenter's photo shows, with the profile placeholder
                    // until it loads.
                    Glide.with(context)
                            .load(notification.getCommenterImageUrl())
                            .apply(new RequestOptions().placeholder(R.drawable.profile_inactive).centerCrop().dontAnimate().dontTransform())
                            .into(icon);
                    break;
                case "follow":
                    followButton.setVisibility(View.VISIBLE);
                    AppUtils.loadImage(context, AppUtils.buildThumbnailUrl(notification.getFollowerImageUrl()), icon);
                    topText.setText(notification.getFollowerFirstName() + " " + notification.getFollowerLastName() + " started following you.");
                    middleText.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    // Text, colour, icon and background all follow the model's following flag.
                    // updateFollowState changes that flag and redraws, which flips the button.
                    followButton.setText(notification.isFollowing() ? "Following" : "Follow");
                    followButton.setTextColor(notification.isFollowing() ? followButton.getContext().getResources().getColor(R.color.colorPrimary) : followButton.getContext().getResources().getColor(R.color.white));
                    followButton.setCompoundDrawablesWithIntrinsicBounds(notification.isFollowing() ? R.drawable.check_orange : R.drawable.add_white, 0, 0, 0);
                    // The listener gets the state from before the tap, not the toggled one. The
                    // button only changes when updateFollowState is later called.
                    followButton.setOnClickListener(view -> {
                        AppUtils.recordTimedEvent("followAndUnfollowFromNotificaionScreen");
                        listener.onFollowClicked(notification.isFollowing(), notification.getFollowerUserId(), notification.getReviewsCount(), notification.getFollowerCount(), notification.getFollowerFirstName(), notification.getFollowerLastName(), notification.getFollowerImageUrl());
                    });
                    // setBackground exists only from API 16 (JELLY_BEAN); older devices use
                    // setBackgroundDrawable with the same drawables.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        followButton.setBackground(notification.isFollowing() ? followButton.getContext().getResources().getDrawable(R.drawable.round_border) : followButton.getContext().getResources().getDrawable(R.drawable.round_colored_border));
                    } else {
                        followButton.setBackgroundDrawable(notification.isFollowing() ? followButton.getContext().getResources().getDrawable(R.drawable.round_border) : followButton.getContext().getResources().getDrawable(R.drawable.round_colored_border));
                    }
                    break;
                case "moderation":
                case "rejected":
                    // Only a "rejected" moderation status fills in the row; any other status
                    // clears what a recycled holder showed. The status must be non-null, because
                    // switching on a null string throws.
                    switch (notification.getModerationStatus()) {
                        case "rejected":
                            AppUtils.loadImageResource(context, R.drawable.rejected, icon);
                            topText.setText("Post Removed!");
                            middleText.setText("Your post has been removed since it does not meet our community guidelines.");
                            break;
                        default:
                            Glide.with(context).clear(icon);
                            topText.setText("");
                            middleText.setText("");
                            break;
                    }
                    break;
                case "unReviewed":
                    AppUtils.loadImageResource(context, R.drawable.notification_rating, icon);
                    topText.setText("Enjoyed your meal?");
                    middleText.setText("Please consider taking a minute to rate the dish! Other foodies want to hear what you think!");
                    break;
                case "saveForLater":
                    break;
                // Event rows show a fixed gift icon with server-supplied title and text, and hide
                // both the post image and the date.
                case "event":
                    AppUtils.loadImageResource(context, R.drawable.gift_3x, icon);
                    topText.setText(notification.getTitle());
                    middleText.setText(notification.getText());
                    image.setVisibility(View.GONE);
                    bottomText.setVisibility(View.GONE);
                    break;
            }

            // Both branches record the same two events and pass the model to the listener; the
            // switch only separates reaction rows.
            container.setOnClickListener(v -> {
                switch (notification.getNotificationType()) {
                    case "reaction":
                        AppUtils.recordTimedEvent("onTapEachNotificationInNotificaionTab");
                        AppUtils.recordTimedEvent("selectNotificationFromNotificationSection");
                        listener.onNotificationSelected(notification);
                        break;
                    default:
                        AppUtils.recordTimedEvent("onTapEachNotificationInNotificaionTab");
                        AppUtils.recordTimedEvent("selectNotificationFromNotificationSection");

                        listener.onNotificationSelected(notification);
                        break;
                }
                // Sets the flag on the shared model, so the caller's list sees it too. The full
                // redraw that follows repaints this row with the read (white) background.
                if (!notification.getNotificationReadStatus()) {
                    notification.setNotificationReadStatus(true);
                }
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Implemented by the screen that owns the adapter. onFollowClicked receives the follower's
     * current following state and profile fields, and onNotificationsEmpty is called only from
     * removeUnReviewedNotifications.
     */
    public interface NotificationListener {
        void onNotificationSelected(NotificationModel notification);
        void onFollowClicked(boolean isFollow, String userId, int reviewsCount, int followerCount, String firstName, String lastName, String imageUrl);
        void onNotificationsEmpty();
    }
}
