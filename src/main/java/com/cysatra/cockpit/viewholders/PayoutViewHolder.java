/*
 * Binds one row of a payout list in three modes on the same holder: an overall money-winners
 * heading, a payout with its prize, or a division with its entry count. The constructor looks up
 * the title, subtitle and prize views once and colors them. Each setup method then writes the
 * row's text and hands the position to the inherited backgroundColor. Because holders are
 * recycled, each setup method sets the prize view's text or visibility for its own mode.
 */
package com.cysatra.cockpit.viewholders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.helpers.MyConstants;
import com.cysatra.cockpit.models.Division;
import com.cysatra.cockpit.models.Payout;

public class PayoutViewHolder extends BaseViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView prizeView;
    /**
     * Kept from the constructor; no method in this class reads it again.
     */
    Context context;

    public PayoutViewHolder(View view, Context context) {
        super(view, context);

        this.context = context;

        titleView = (TextView) view.findViewById(R.id.title_view);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        prizeView = (TextView) view.findViewById(R.id.prize_view);

        titleView.setTextColor(MyConstants.textColor);
        subtitleView.setTextColor(MyConstants.primaryColor);
        prizeView.setTextColor(MyConstants.primaryColor);

    }

    public void setupOverall(int position) {
        titleView.setText("Overall Money Winners");
        subtitleView.setText("Money List");
        prizeView.setText("");
        backgroundColor(position);

    }

    /**
     * Builds the title as the name alone, or as name, newline and overview when the overview is
     * non-empty, then styles it by character ranges. payout.name must be non-null, since its
     * length marks where the name ends and the overview begins.
     */
    public void setupPayout(Payout payout, int position) {

        backgroundColor(position);

        String title = payout.name;
        if (payout.overview != null && payout.overview.length() > 0) {
            title = String.format("%s\n%s", payout.name, payout.overview);
        }


        Spannable spannableString = new SpannableString(title);

        // Name in the text color, overview in the primary color and slightly smaller
        final ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(MyConstants.textColor);
        final ForegroundColorSpan overviewColorSpan = new ForegroundColorSpan(MyConstants.primaryColor);
        final RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);

        // The overview spans run from the end of the name to the end of the title, so they also
        // cover the newline. For example, name 'Largest Tuna' (12 chars) plus overview 'Top 3'
        // gives an 18-char title: the name is colored over 0–12 and the overview is colored and
        // shrunk over 12–18.
        spannableString.setSpan(nameColorSpan, 0, payout.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(overviewColorSpan, payout.name.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, payout.name.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        titleView.setText(spannableString);
        // Subtitle and prize text come already formatted from the payout model.
        subtitleView.setText(payout.formattedSubtitle());
        prizeView.setText(payout.formattedPrizeMoney());
        // Shown again explicitly because setupDivision hides it on holders that may be reused for
        // payouts.
        prizeView.setVisibility(View.VISIBLE);
    }

    public void setupDivision(Division division, int position) {

        backgroundColor(position);

        titleView.setText(division.title);

        subtitleView.setText(division.formattedEntries());

        // Division rows show no prize; setupPayout shows it again on a recycled holder.
        prizeView.setVisibility(View.GONE);
    }


}
