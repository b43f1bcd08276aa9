package com.fensabex.railways.whereismytrain;

/**
 * A short rail budget summary, shown as text like the refund rules.
 */
public class RailBudget extends RefundBookTicket {

    public RailBudget() {
        title = R.string.rail_budget1;
        text = R.string.rail_budget_text;
    }
}
