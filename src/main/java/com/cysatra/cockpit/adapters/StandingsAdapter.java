/*
 * Renders one leaderboard row per Standing, showing a rank taken from its list position, a name
 * and subtitle from the standing's team, angler or boat, its points and a striped background.
 * getView looks up the standing at the row's position in the list given to the constructor. The
 * Tournament passed in decides whether boat rows show an hours-left label. Every bind rewrites
 * text, visibility, colours and the avatar, because ListView hands back recycled rows that still
 * hold an earlier standing's values.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Standing;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.views.BoatCircleView;

import java.util.ArrayList;
import java.util.List;

public class StandingsAdapter extends ArrayAdapter<Standing> {

    /**
     * The same list given to the superclass; getView indexes it directly, so its order is the
     * displayed ranking.
     */
    private List<Standing> standings; //the list values in the List of type Standing
    private Context context;
    /**
     * Read on every bind for maxTripHours and hasTrips, so it must be non-null.
     */
    private Tournament tournament;

    public StandingsAdapter(ArrayList<Standing> list, Tournament tournament, Context context) {
        super(context, R.layout.standing_layout, list);
        this.standings = list;
        this.tournament = tournament;
        this.context = context;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflate only when there is no recycled row to reuse; attachToRoot is false because the
        // ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.standing_layout, parent, false);
        }

        TextView place = convertView.findViewById(R.id.place);
        // Rank is the one-based position, so position 0 shows "1".
        String placeText = String.format("%s", position+1);
        place.setText(placeText);

		Standing standing = standings.get(position);
        //Handle TextView and display string from your list
        TextView boatName = convertView.findViewById(R.id.boatname);
        TextView subtitle = convertView.findViewById(R.id.subtitle);
        // Colours come from the shared MyConstants values and are reapplied on every bind rather
        // than fixed in the layout.
        boatName.setTextColor(MyConstants.textColor);
        subtitle.setTextColor(MyConstants.textColor);
        place.setTextColor(MyConstants.textColor);
        TextView customLabel = convertView.findViewById(R.id.custom_label);
        SimpleDraweeView avatar = convertView.findViewById(R.id.avatar);
        BoatCircleView boatCircleView = convertView.findViewById(R.id.boat_circle_view);

        // The hours-left label shows only on boat rows, when the tournament has trips and a
        // positive trip-hour cap.
        if (tournament.maxTripHours > 0.0 && tournament.hasTrips && standing.getTeam() == null && standing.getAngler() == null) {
            customLabel.setVisibility(View.VISIBLE);
        } else {
            customLabel.setVisibility(View.GONE);
        }

        // Team wins over angler, and angler over boat; only the boat branch fills the hours label
        // and avatar, so the avatar is cleared first.
        avatar.setImageURI((Uri) null);
        if (standing.getTeam() != null) {
            boatCircleView.setBoat(true);
            boatName.setText(standing.team.name);
            subtitle.setText(standing.team.subtitle);
        } else if (standing.getAngler() != null) {
            boatCircleView.setBoat(false);
            boatName.setText(standing.angler.name);
            // For an angler row the subtitle prefers the boat's subtitle, then the team name, and
            // is otherwise blanked so a recycled row does not keep old text.
            if (standing.boat != null) {
                subtitle.setText(standing.boat.subtitle);
            } else if (standing.team != null) {
                subtitle.setText(standing.team.name);
            } else {
                subtitle.setText("");
            }
        } else if (standing.getBoat() != null) {
            boatCircleView.setBoat(true);
            boatName.setText(standing.boat.name);
            subtitle.setText(standing.boat.subtitle);
            // The text is set even while the label is hidden; a hoursLeft of 5 reads "5 hours
            // left".
            customLabel.setText(String.format("%s hours left", standing.boat.hoursLeft));

            if (standing.boat.avatar != null) {
                avatar.setImageURI(Uri.parse(standing.boat.avatar));
            }
        }

        TextView points = convertView.findViewById(R.id.points);
        // Points use the primary colour, unlike the other texts, which use the text colour.
        points.setTextColor(MyConstants.primaryColor);

        // Both branches show the points string as it is.
        if (!standing.points.equals("0")) {
            points.setText(standing.points);
        } else {
            points.setText("0");
        }

        int extraLight = ContextCompat.getColor(context, R.color.colorPrimaryExtraLight);
        // Stripes follow position: rows 0, 2 and 4 are white and rows 1, 3 and 5 use
        // colorPrimaryExtraLight. The colour is set in both branches so a recycled row never keeps
        // the other stripe.
        if (position % 2 == 0){
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(extraLight);
        }

        return convertView;
    }
}
