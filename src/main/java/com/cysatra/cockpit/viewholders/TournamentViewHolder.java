/*
 * Binds a tournament search result to a list row. The constructor looks up the name, dates and
 * logo views once, and setupTournament fills them from the query result and stripes the row
 * background by position.
 */
package com.cysatra.cockpit.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornetec.SearchTournamentsQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysatra.cockpit.R;

public class TournamentViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView nameView;
    public final TextView datesView;
    public final SimpleDraweeView logoView;

    private Context context;

    public TournamentViewHolder(View view, Context context) {
        super(view);

        mView = view;
        this.context = context;

        nameView = (TextView) view.findViewById(R.id.name);
        datesView = (TextView) view.findViewById(R.id.dates);
        logoView = (SimpleDraweeView) mView.findViewById(R.id.logo);
    }

    public void setupTournament(SearchTournamentsQuery.Tournament tournament, int position) {
        // Even positions get white and odd positions the extra-light primary color, so rows 0, 2
        // and 4 are white and rows 1 and 3 are tinted.
        int backgroundColor = ContextCompat.getColor(context, R.color.colorPrimaryExtraLight);


        if (position % 2 == 0)
            mView.setBackgroundColor(Color.WHITE);
        else
            mView.setBackgroundColor(backgroundColor);


        nameView.setText(tournament.name());
        datesView.setText(tournament.formatted_dates());

        // With no logo the view is left as it was; otherwise the logo string is parsed as a URI
        // and handed to the drawee view to load.
        if (tournament.logo() != null) {
            Uri uri = Uri.parse(tournament.logo());
            logoView.setImageURI(uri);
        }
    }


}
