/*
 * Reads payouts from JSON and formats their money amounts for display. arrayFromObjects parses
 * each element with createPayout, which requires id and name. When their keys are missing or null,
 * overview and division stay null and the two amounts stay 0. formattedSubtitle and
 * formattedPrizeMoney both go through dollars.
 */
package com.cysatra.cockpit.models;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payout (calcutta or prize) of the tournament, with the division whose boats are entered in it.
 */
public class Payout implements java.io.Serializable {
    public String serverID;
    public String name;
    public String overview;
    public double entryFee;
    public double prizeMoney;
    public Division division;

    public static Payout createPayout(JSONObject object) throws JSONException {
        Payout payout = new Payout();
        payout.serverID = object.getString("id");
        payout.name = object.getString("name");
        if (object.has("overview") && !object.isNull("overview")) {
            payout.overview = object.getString("overview");
        }
        if (object.has("entry_fee") && !object.isNull("entry_fee")) {
            payout.entryFee = object.getDouble("entry_fee");
        }
        if (object.has("prize_money") && !object.isNull("prize_money")) {
            payout.prizeMoney = object.getDouble("prize_money");
        }
        if (object.has("division") && !object.isNull("division")) {
            // The nested division is parsed by Division.createDivision, and a failure there fails
            // this payout.
            payout.division = Division.createDivision(object.getJSONObject("division"));
        }
        return payout;
    }

    public static ArrayList<Payout> arrayFromObjects(JSONArray jsonObjects) throws JSONException {
        ArrayList<Payout> payouts = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            payouts.add(Payout.createPayout(jsonObjects.getJSONObject(i)));
        }
        return payouts;
    }

    /**
     * e.g. "Entry Fee: $1,000.00".
     */
    public String formattedSubtitle() {
        // An entry fee missing from the JSON stays 0 and prints as "Entry Fee: $0.00".
        return String.format("Entry Fee: %s", dollars(entryFee));
    }

    /**
     * e.g. "$25,000.00".
     */
    public String formattedPrizeMoney() {
        return dollars(prizeMoney);
    }

    private static String dollars(double amount) {
        // Locale.US fixes the dollar sign and comma grouping whatever the device locale is;
        // amounts print with two decimals, so 2500.5 gives "$2,500.50".
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }
}
