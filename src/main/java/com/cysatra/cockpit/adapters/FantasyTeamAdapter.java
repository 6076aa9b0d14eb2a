/*
 * Builds a fantasy-team screen whose rows depend on listener state read on every call. While
 * signed out there is a single login row. While signed in, the positions are laid out from the
 * selected angler and boat lists that splitSelections derives from the flat selection list.
 * getItemViewType and onBindViewHolder use the same position arithmetic, and both must change
 * together. Taps do not change the adapter; they go out through OnInteractionListener. The caller
 * then pushes new data back with updateSelections or updatePoints, and both of these redraw
 * everything.
 */
package com.cysatra.cockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.FantasySelectionsFragment;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.FantasySelection;
import com.cysatra.cockpit.models.User;
import com.cysatra.cockpit.viewholders.BaseViewHolder;
import com.cysatra.cockpit.viewholders.ChevronViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A fantasy team. Signed out, the only row is a sign in / sign up prompt. Signed in: a header with
 * the day selector and the points total, then the angler slots with an "Add an Angler" row, then
 * the boat slots with an "Add a Boat" row. anglers and boats hold all the choices; the slots are
 * the selected ones.
 */
public class FantasyTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All angler and boat choices from the last split, selected or not. Each split assigns new
     * lists, so a reference taken earlier keeps the old contents.
     */
    public ArrayList<FantasySelection> anglers = new ArrayList<>();
    public ArrayList<FantasySelection> boats = new ArrayList<>();
    /**
     * Only the selected choices; these lists, not anglers and boats, decide which rows exist.
     */
    private ArrayList<FantasySelection> teamAnglers = new ArrayList<>();
    private ArrayList<FantasySelection> teamBoats = new ArrayList<>();
    private double points;
    private Context context;
    private OnInteractionListener mListener;

    /**
     * View types. ADD_ANGLER and ADD_BOAT both use the chevron layout, which onCreateViewHolder
     * reaches through its default branch.
     */
    private final int LOGIN = 0;
    private final int HEADER = 1;
    private final int SELECTION = 2;
    private final int ADD_ANGLER = 3;
    private final int ADD_BOAT = 4;

    public FantasyTeamAdapter(ArrayList<FantasySelection> selections, double points, Context context, OnInteractionListener listener) {
        this.points = points;
        this.context = context;
        mListener = listener;
        splitSelections(selections);
    }

    /**
     * Redraws every row so the header shows the new total.
     */
    public void updatePoints(double points) {
        this.points = points;
        notifyDataSetChanged();
    }

    public void updateSelections(ArrayList<FantasySelection> selections) {
        splitSelections(selections);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds all four lists from scratch in input order. A selection with an angler counts as an
     * angler even if it also has a boat, and one with neither is dropped.
     */
    private void splitSelections(ArrayList<FantasySelection> selections) {
        anglers = new ArrayList<>();
        boats = new ArrayList<>();
        teamAnglers = new ArrayList<>();
        teamBoats = new ArrayList<>();
        for (FantasySelection selection : selections) {
            if (selection.angler != null) {
                anglers.add(selection);
                if (selection.selected) teamAnglers.add(selection);
            } else if (selection.boat != null) {
                boats.add(selection);
                if (selection.selected) teamBoats.add(selection);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Login state is asked of the listener on every call, so after it changes the list needs a
        // refresh, such as updateSelections or updatePoints, before the right rows show.
        if (!mListener.teamLoggedIn()) {
            return 1;
        }
        // header, anglers, add angler, boats, add boat
        return teamAnglers.size() + teamBoats.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (!mListener.teamLoggedIn()) {
            return LOGIN;
        }
        if (position == 0) {
            return HEADER;
        }
        // Layout with A team anglers and B team boats: 0 is the header, 1 to A are anglers, A+1 is
        // add angler, A+2 to A+B+1 are boats and A+B+2 is add boat. With A=2 and B=1, add angler
        // is at 3, the boat at 4 and add boat at 5, six rows in all.
        if (position == teamAnglers.size() + 1) {
            return ADD_ANGLER;
        }
        if (position == teamAnglers.size() + teamBoats.size() + 2) {
            return ADD_BOAT;
        }
        return SELECTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case LOGIN:
                return new LoginViewHolder(inflater.inflate(R.layout.fantasy_login_view_holder, parent, false), context);
            case HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.fantasy_header_view_holder, parent, false), context);
            case SELECTION:
                return new SelectionViewHolder(inflater.inflate(R.layout.participant_layout, parent, false), context);
            default:
                return new ChevronViewHolder(inflater.inflate(R.layout.chevron_view_holder, parent, false), context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LOGIN:
                ((LoginViewHolder) holder).setup();
                break;
            case HEADER:
                ((HeaderViewHolder) holder).setup();
                break;
            case ADD_ANGLER:
                setupAddRow((ChevronViewHolder) holder, "Add an Angler", FantasySelectionsFragment.FantasySelectionType.Angler, position);
                break;
            case ADD_BOAT:
                setupAddRow((ChevronViewHolder) holder, "Add a Boat", FantasySelectionsFragment.FantasySelectionType.Boat, position);
                break;
            default:
                // Only SELECTION rows reach this branch. Positions 1 to A are anglers at index
                // position-1, and later positions are boats at position-A-2; for example, position
                // 4 with A=2 gives boat 0.
                if (position <= teamAnglers.size()) {
                    ((SelectionViewHolder) holder).setup(teamAnglers.get(position - 1), FantasySelectionsFragment.FantasySelectionType.Angler, position);
                } else {
                    ((SelectionViewHolder) holder).setup(teamBoats.get(position - teamAnglers.size() - 2), FantasySelectionsFragment.FantasySelectionType.Boat, position);
                }
                break;
        }
    }

    /**
     * The click sends a null selection with the row's type, which stands for adding a new one of
     * that type.
     */
    private void setupAddRow(ChevronViewHolder holder, String title, final FantasySelectionsFragment.FantasySelectionType type, int position) {
        holder.setupTitle(title, position);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectionInteraction(null, type);
            }
        });
    }

    public class LoginViewHolder extends BaseViewHolder {
        public final TextView messageView;
        public final Button loginButton;
        public final Button signupButton;

        public LoginViewHolder(View view, Context context) {
            super(view, context);
            messageView = (TextView) view.findViewById(R.id.message_view);
            loginButton = (Button) view.findViewById(R.id.login_button);
            signupButton = (Button) view.findViewById(R.id.signup_button);
            messageView.setTextColor(MyConstants.textColor);
        }

        /**
         * Listeners are attached again on each bind because holders are reused.
         */
        void setup() {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onLoginInteraction();
                }
            });
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSignupInteraction();
                }
            });
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        public final Button previousButton;
        public final TextView dayLabel;
        public final Button nextButton;
        public final TextView pointsLabel;
        public final TextView nameLabel;

        public HeaderViewHolder(View view, Context context) {
            super(view, context);
            previousButton = (Button) view.findViewById(R.id.previous_day_button);
            dayLabel = (TextView) view.findViewById(R.id.day_label);
            nextButton = (Button) view.findViewById(R.id.next_day_button);
            pointsLabel = (TextView) view.findViewById(R.id.points_label);
            nameLabel = (TextView) view.findViewById(R.id.name_label);
            dayLabel.setTextColor(MyConstants.textColor);
            pointsLabel.setTextColor(MyConstants.primaryColor);
            nameLabel.setTextColor(MyConstants.textColor);
        }

        void setup() {
            // Days start at 1.
            final int day = mListener.selectedDay();
            dayLabel.setText(String.format("Day %s", day));
            // Previous is disabled only on day 1; next is never disabled here, so any upper limit
            // is left to the listener.
            previousButton.setEnabled(day > 1);
            // day is captured at bind time, so both buttons ask for the neighbours of the day
            // shown; the label only moves once the adapter is refreshed.
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDaySelected(day - 1);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDaySelected(day + 1);
                }
            });

            // With no current user the name is left blank.
            User user = mListener.currentUser();
            nameLabel.setText(user != null ? user.fullName() : "");
            // The pattern groups thousands and keeps at most two decimals, dropping trailing
            // zeros: 1234.567 shows as 1,234.57 and 12.0 as 12.
            pointsLabel.setText(String.format("Total Points: %s", new DecimalFormat("#,##0.##").format(points)));
        }
    }

    public class SelectionViewHolder extends BaseViewHolder {
        public final TextView nameView;
        public final TextView subtitleView;
        public final TextView pointsView;

        public SelectionViewHolder(View view, Context context) {
            super(view, context);
            nameView = (TextView) view.findViewById(R.id.name);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            pointsView = (TextView) view.findViewById(R.id.custom_label);
            nameView.setTextColor(MyConstants.textColor);
            subtitleView.setTextColor(MyConstants.textColor);
            pointsView.setTextColor(MyConstants.primaryColor);
        }

        /**
         * Every selection bound here came from teamAnglers or teamBoats, so one without an angler
         * has a boat.
         */
        void setup(final FantasySelection selection, final FantasySelectionsFragment.FantasySelectionType type, int position) {
            if (selection.angler != null) {
                nameView.setText(selection.angler.getName());
                String subtitle = selection.angler.subtitle();
                // An empty subtitle gives plain Angler; otherwise a subtitle such as Juniors gives
                // Angler - Juniors.
                subtitleView.setText(subtitle.length() > 0 ? String.format("Angler - %s", subtitle) : "Angler");
            } else {
                nameView.setText(selection.boat.getName());
                subtitleView.setText("Boat");
            }
            // Same number format as the header total.
            pointsView.setText(String.format("%s points", new DecimalFormat("#,##0.##").format(selection.points)));
            backgroundColor(position);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type comes from the bind position's branch, not from the selection itself.
                    mListener.onSelectionInteraction(selection, type);
                }
            });
        }
    }

    /**
     * The adapter relies on this listener for state as well as events: teamLoggedIn, currentUser
     * and selectedDay are read during counting and binding.
     */
    public interface OnInteractionListener {
        void onLoginInteraction();

        void onSignupInteraction();

        Boolean teamLoggedIn();

        User currentUser();

        void onSelectionInteraction(FantasySelection selection, FantasySelectionsFragment.FantasySelectionType type);

        /**
         * Receives the day number to show, one above or below the current selectedDay().
         */
        void onDaySelected(int index);

        int selectedDay();
    }
}
