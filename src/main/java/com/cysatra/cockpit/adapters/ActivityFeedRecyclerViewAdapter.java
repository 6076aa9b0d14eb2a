/*
 * Shows a paged list of feed items, each drawn as a score, a trip or a plain message.
 * getItemViewType picks the kind from which object the item carries: trips get their own holder
 * and layout, while scores and messages share ViewHolder and differ only in setup. Binding the
 * last row posts a loadMore request, and the owner answers with appendItems, or with refreshData
 * for a fresh first page. Both of those reset loadingMore so the next page can be asked for. Every
 * tap goes out through OnActivityFeedInteractionListener.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.FeedItem;
import com.cysatra.cockpit.models.MessageAsset;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.ScoreAsset;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;
import com.cysatra.cockpit.viewholders.BaseViewHolder;
import com.cysatra.cockpit.viewholders.TripActivityViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The tournament activity feed: score rows, trip rows (TripActivityViewHolder) and message rows.
 * Reaching the last row asks the listener for the next page.
 */
public class ActivityFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, not copied, so appendItems grows the caller's list in place.
     */
    private ArrayList<FeedItem> feedItems;
    private final OnActivityFeedInteractionListener mListener;
    private Tournament tournament;
    /**
     * Must be a FragmentActivity, because onCreateViewHolder casts it to get the fragment manager
     * for trip rows.
     */
    private Context context;
    // A page request is out; no other is asked for until it comes back.
    private boolean loadingMore = false;
    // Cleared when a page comes back empty, so the end of the feed stops asking.
    private boolean hasMore = true;

    /**
     * The view type codes that getItemViewType returns and the create and bind methods switch on.
     */
    private final int SCORE = 0;
    private final int TRIP = 1;
    private final int MESSAGE = 2;

    public ActivityFeedRecyclerViewAdapter(ArrayList<FeedItem> items, OnActivityFeedInteractionListener listener, Tournament tournament, Context context) {
        feedItems = items;
        mListener = listener;
        this.tournament = tournament;
        this.context = context;
    }

    /**
     * Replaces the rows (page 1).
     */
    public void refreshData(ArrayList<FeedItem> items) {
        feedItems = items;
        // The flags are reset so a feed that had reached its end asks for pages again after a
        // refresh.
        loadingMore = false;
        hasMore = true;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page.
     */
    public void appendItems(ArrayList<FeedItem> items) {
        // Cleared first, so even an empty page ends the pending request.
        loadingMore = false;
        if (items.size() == 0) {
            hasMore = false;
            return;
        }
        // With 20 rows and a page of 10, start is 20 and positions 20 to 29 are inserted without
        // rebinding the older rows.
        int start = feedItems.size();
        feedItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem item = feedItems.get(position);
        // A score wins when an item has both a score and a trip, and an item with neither is shown
        // as a message.
        if (item.getScore() != null) {
            return SCORE;
        } else if (item.getTrip() != null) {
            return TRIP;
        }
        return MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TRIP) {
            View view = inflater.inflate(R.layout.trip_activity_view_holder, parent, false);
            // Trip row taps are relayed to the same listener: a trip goes to onTripInteraction and
            // a url to onPlayVideoUrl.
            return new TripActivityViewHolder(view, context, ((FragmentActivity) context).getSupportFragmentManager(),
                    new TripActivityViewHolder.OnTripActivitySelectedListener() {
                        @Override
                        public void onTripInteraction(Trip trip) {
                            mListener.onTripInteraction(trip);
                        }

                        @Override
                        public void onUrlInteraction(String url) {
                            mListener.onPlayVideoUrl(url);
                        }
                    });
        }
        // Scores and messages share this one layout and holder.
        View view = inflater.inflate(R.layout.feed_item_view_holder, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedItem item = feedItems.get(position);
        // The holder's own view type matches the class built in onCreateViewHolder, so the casts
        // below hold.
        int type = holder.getItemViewType();
        if (type == TRIP) {
            ((TripActivityViewHolder) holder).setupTrip(item.getTrip(), position);
        } else if (type == SCORE) {
            ((ViewHolder) holder).setupScore(item, position);
        } else {
            ((ViewHolder) holder).setupMessage(item, position);
        }

        // The last row asks for the next page. It is posted so the new rows are not added while
        // the list is still laying out.
        if (position == feedItems.size() - 1 && hasMore && !loadingMore) {
            // Set before posting, so a rebind of the last row in the meantime does not post a
            // second request.
            loadingMore = true;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    mListener.loadMore();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public final SimpleDraweeView avatarView;
        public final TextView titleView;
        public final TextView timeView;
        public final TextView messageView;
        public final View photoContainer;
        public final SimpleDraweeView photoView;
        public final TextView playLabel;

        public ViewHolder(View view, Context context) {
            super(view, context);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
            titleView = (TextView) view.findViewById(R.id.title_view);
            timeView = (TextView) view.findViewById(R.id.time);
            messageView = (TextView) view.findViewById(R.id.message);
            photoContainer = view.findViewById(R.id.photo_container);
            photoView = (SimpleDraweeView) view.findViewById(R.id.photo);
            playLabel = (TextView) view.findViewById(R.id.play_label);

            // The colors are the same for every row, so they are set once here rather than on each
            // bind.
            titleView.setTextColor(MyConstants.primaryColor);
            messageView.setTextColor(MyConstants.textColor);
        }

        void setupScore(FeedItem item, int position) {
            final Score score = item.getScore();

            // Boat first, then angler, then team, the order the feed opens profiles in.
            Uri avatar = null;
            // Unlike the angler and team avatars, the boat's avatar uri is used without a
            // hasAvatar check.
            if (score.boat != null) {
                titleView.setText(score.boat.getName());
                avatar = score.boat.getAvatarUri();
            } else if (score.angler != null) {
                titleView.setText(score.angler.getName());
                if (score.angler.hasAvatar()) {
                    avatar = score.angler.getAvatarUri();
                }
            } else if (score.team != null) {
                titleView.setText(score.team.getName());
                if (score.team.hasAvatar()) {
                    avatar = score.team.getAvatarUri();
                }
            } else {
                titleView.setText("");
            }

            // The avatar is hidden when the listener turns avatars off or when no uri was found.
            if (mListener.shouldShowAvatar() && avatar != null) {
                avatarView.setImageURI(avatar);
                avatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
            }

            messageView.setText(score.message);

            // The catch time, or the feed time when it can't be read.
            String time = score.formattedOfficialTime();
            timeView.setText(time != null ? time : updatedAtString(item));

            // Hidden first because holders are recycled; without this, a score with no assets
            // would show the previous row's picture.
            photoContainer.setVisibility(View.GONE);
            // Only the first asset is shown.
            if (score.assets.size() > 0) {
                final ScoreAsset asset = score.assets.get(0);
                showAttachment(asset.isVideo, asset.originalUrl, asset.videoThumbnail);
                photoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (asset.isVideo) {
                            mListener.onPlayVideoUrl(asset.originalUrl);
                        } else {
                            mListener.onScoreAssetInteraction(asset);
                        }
                    }
                });
            }

            // A tap on the row opens the score, while the photo container's own listener handles
            // taps on the attachment.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onScoreInteraction(score);
                }
            });

            backgroundColor(position);
        }

        void setupMessage(FeedItem item, int position) {
            // Message rows never show an avatar, and they use the tournament's name as their
            // title.
            avatarView.setVisibility(View.GONE);
            titleView.setText(tournament.getName());
            messageView.setText(item.message);
            timeView.setText(updatedAtString(item));

            photoContainer.setVisibility(View.GONE);
            if (item.messageAssets.size() > 0) {
                final MessageAsset asset = item.messageAssets.get(0);
                showAttachment(asset.isVideo, asset.originalUrl, asset.videoThumbnail);
                photoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (asset.isVideo) {
                            mListener.onPlayVideoUrl(asset.originalUrl);
                        } else {
                            mListener.onMessageAssetInteraction(asset);
                        }
                    }
                });
            }

            backgroundColor(position);
        }

        /**
         * A photo shows its image; a video shows its thumbnail under a play label.
         */
        void showAttachment(boolean isVideo, String originalUrl, String videoThumbnail) {
            // For a video the thumbnail is loaded, not the video itself; a null url clears the
            // image.
            String imageUrl = isVideo ? videoThumbnail : originalUrl;
            photoView.setImageURI(imageUrl != null ? Uri.parse(imageUrl) : null);
            playLabel.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            photoContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Gives e.g. 5/01/2024 2:30 PM, or null when parsing fails.
         */
        String updatedAtString(FeedItem item) {
            // The formats are made on each call. The input pattern stops at seconds, and parse
            // reads only the leading part, so any fraction or zone after it is ignored.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("M/dd/yyyy h:mm a");
            try {
                Date updatedAt = inputFormat.parse(item.getUpdatedAt());
                return outputFormat.format(updatedAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public interface OnActivityFeedInteractionListener {
        void onPlayVideoUrl(String url);

        /**
         * Asked on every score bind, so the owner can switch avatars on or off between binds.
         */
        boolean shouldShowAvatar();

        void onScoreInteraction(Score score);

        void onScoreAssetInteraction(ScoreAsset asset);

        void onTripInteraction(Trip trip);

        void onMessageAssetInteraction(MessageAsset asset);

        /**
         * Called at most once until appendItems or refreshData clears loadingMore.
         */
        void loadMore();
    }
}
