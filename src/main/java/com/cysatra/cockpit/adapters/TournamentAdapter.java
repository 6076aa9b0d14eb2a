/*
 * Lists tournaments as rows of name and dates with alternating white and light backgrounds,
 * reusing the rows ListView recycles.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Tournament;

import java.util.List;

public class TournamentAdapter extends ArrayAdapter<Tournament> {

    /**
     * The same list handed to the superclass; getView reads entries from it by position.
     */
    private List<Tournament> tournamentList;
    private Context context;
    public TournamentAdapter(List<Tournament> tournaments, Context context) {
        super(context, R.layout.tournament_view_holder, tournaments);
        tournamentList = tournaments;
        this.context = context;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only when ListView has none to recycle; on a reused row both texts and
        // the background are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tournament_view_holder, parent, false);
        }

        //Handle TextView and display string from your list
        TextView name = convertView.findViewById(R.id.name);
        TextView dates = convertView.findViewById(R.id.dates);

        Tournament tournament = tournamentList.get(position);

        name.setText(tournament.getName());
        dates.setText(tournament.getDates());

        int extraLight = ContextCompat.getColor(context, R.color.colorPrimaryExtraLight);
        // Even positions are white and odd ones use colorPrimaryExtraLight, so position 3 is
        // tinted; both branches set a colour so recycled rows lose their old stripe.
        if (position % 2 == 0){
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(extraLight);
        }

        return convertView;

    }

}
