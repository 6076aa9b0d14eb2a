/*
 * Feeds a RecyclerView with rows that are each either a score or a trip, each showing a title,
 * message, time and an optional tappable picture. The adapter only inflates rows and counts items.
 * The inner ViewHolder reads the adapter's current list, context and listener when it is bound, so
 * refreshData changes what every later bind sees. Pictures load once the view has been laid out.
 * Taps on them go to the OnImageViewInteractionListener, which decides how to show a score asset
 * or a trip's start or end video.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.FeedItem;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.ScoreAsset;
import com.cysatra.cockpit.models.Trip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// RecyclerView.Adapter and RecyclerView.ViewHolder are generic types. They expect subclasses
public class TripFeedRecyclerViewAdapter extends RecyclerView.Adapter<TripFeedRecyclerViewAdapter.ViewHolder> {

    /**
     * Not final, because refreshData replaces the whole list.
     */
    private List<FeedItem> feedItems;
    private Context context;
    /**
     * Invoked directly from picture taps, so it must be non-null once any row shows a picture.
     */
    public OnImageViewInteractionListener mImageViewListener;

    public TripFeedRecyclerViewAdapter(List<FeedItem> items, OnImageViewInteractionListener imageListener, Context context) {
        feedItems = items;
        mImageViewListener = imageListener;
        this.context = context;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row; the item count
     * follows the new list at once.
     */
    public void refreshData(List<FeedItem> feedItems) {
        this.feedItems = feedItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_layout, parent, false);
        return new ViewHolder(view);
    }

	@Override
    public void onBindViewHolder(final TripFeedRecyclerViewAdapter.ViewHolder holder, int position) {
		holder.setupPosition(position);
	}

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * An inner class rather than a static one, so it can reach its adapter's feedItems, context
     * and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView titleView;
		public final TextView subtitleView;
		public final TextView dateView;
		public final SimpleDraweeView imageView;

		public FeedItem item;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			// The boatname view holds the title, fish holds the message and time holds the date.
			titleView = view.findViewById(R.id.boatname);
			subtitleView = view.findViewById(R.id.fish);
			dateView = view.findViewById(R.id.time);
			imageView = view.findViewById(R.id.photo);

			titleView.setTextColor(MyConstants.primaryColor);
			subtitleView.setTextColor(MyConstants.textColor);
		}

		public void setupPosition(int position) {
			// The item is fetched at bind time from the current list, so a refresh between binds
			// is reflected.
			FeedItem item = feedItems.get(position);

			// set the date
			dateView.setText(updatedAtString(item));
			// Hidden first; only the score and trip branches below can show it again, so a
			// recycled row does not keep an old picture visible.
			imageView.setVisibility(View.GONE);

			// if score
			if (item.getScore() != null) {
				Score score = item.getScore();

				if (score.boat != null) {
					titleView.setText(score.boat.name);
				} else if (score.angler != null) {
					titleView.setText(score.angler.name);
				}

				// The official weekday and time replace the updated-at text only when both parse;
				// otherwise the updated-at text set above stays.
				String dateString = scoreDateString(score);
				if (dateString != null) {
					dateView.setText(dateString);
				}

				subtitleView.setText(score.message);

				setupImageViewForScore(imageView, score);
			} else if (item.getTrip() != null) {
				final Trip trip = item.getTrip();

				titleView.setText(trip.boat.name);
				subtitleView.setText(trip.message);

				// Only an active trip with a start video, or an ended trip with an end video, gets
				// a picture; any other status leaves it hidden.
				if (trip.status.equals("active") && trip.startVideo != null) {
					setupImageViewForStartVideo(imageView, trip);
				} else if (trip.status.equals("ended") && trip.endVideo != null) {
					setupImageViewForEndVideo(imageView, trip);
				}
			}

			int extraLight = ContextCompat.getColor(context, R.color.colorPrimaryExtraLight);
			if (position % 2 == 0) {
				mView.setBackgroundColor(Color.WHITE);
			} else {
				mView.setBackgroundColor(extraLight);
			}

		}

		/**
		 * Returns the score's official day and time as a formatted string, or null if they can't be parsed
		 *
		 * @return String
		 */
		String scoreDateString(Score score) {
			// These formats use the device's default locale and time zone. The weekday comes from
			// official_date and the clock time from official_time, so a Saturday date with a time
			// of 14:05:00 gives "Sat - 2:05 PM".
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat officialDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Either kind of parse failure is logged and falls through to return null;
			// android.net.ParseException and java.text.ParseException are separate types, so both
			// are caught.
			try {
				Date officialTime = inputFormat.parse(score.official_time);
				Date officialDate = officialDateFormat.parse(score.official_date);

				SimpleDateFormat outputTimeFormat = new SimpleDateFormat("h:mm a");
				SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");

				String formattedTime = outputTimeFormat.format(officialTime);

				return String.format("%s - %s", weekdayFormat.format(officialDate), formattedTime
				);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		String updatedAtString(FeedItem item) {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// The output pads the day but not the month and uses a 12-hour clock, so a time of
			// 21:05:00 ends in "9:05 PM"; a parse failure returns null.
			SimpleDateFormat outputFormat = new SimpleDateFormat("M/dd/yyyy h:mm a");
			try {
				Date updatedAt = inputFormat.parse(item.getUpdatedAt());
				return outputFormat.format(updatedAt);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		void setupImageViewForScore(final SimpleDraweeView imageView, Score score) {
			// Only the first asset is shown; with no assets the picture stays hidden.
			if (score.assets.size() > 0) {
				final ScoreAsset asset = score.assets.get(0);
				// The URL needs the view's measured size, which is only known after layout, so the
				// load waits for the next global layout, and the listener then removes itself so
				// it runs once.
				imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The size is appended as query parameters after originalUrl, so a 300x200
						// view adds "&w=300&h=200&fit=crop"; for a video asset the thumbnail URL
						// replaces this.
						Uri imageUri = Uri.parse(String.format("%s&w=%d&h=%d&fit=crop", asset.originalUrl, imageView.getWidth(), imageView.getHeight()));
						if (asset.isVideo) {
							imageUri = Uri.parse(asset.videoThumbnail);
						}

						imageView.setImageURI(imageUri);
						imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mImageViewListener.showScoreAsset(asset);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the trip's start-video cover and sends taps to showTripStartVideo; as with the
		 * score picture, the cover URL is read when layout next completes.
		 */
		void setupImageViewForStartVideo(final SimpleDraweeView imageView, final Trip trip) {
			if (trip.startVideo != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mImageViewListener.showTripStartVideo(trip);
					}
				});
				imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Uri thumbUri = Uri.parse(trip.startVideoCoverUrl);
						imageView.setImageURI(thumbUri);
						imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		/**
		 * Mirrors the start-video setup, using endVideoCoverUrl and showTripEndVideo.
		 */
		void setupImageViewForEndVideo(final SimpleDraweeView imageView, final Trip trip) {
			if (trip.endVideo != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mImageViewListener.showTripEndVideo(trip);
					}
				});
				imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Uri thumbUri = Uri.parse(trip.endVideoCoverUrl);
						imageView.setImageURI(thumbUri);
						imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

	}

    //  allows communication to the Activity
    public interface OnImageViewInteractionListener {
        /**
         * Implementations choose how to display the media; the adapter only passes the tapped
         * asset or trip.
         */
        void showScoreAsset(ScoreAsset asset);
        void showTripStartVideo(Trip trip);
        void showTripEndVideo(Trip trip);
    }
}
