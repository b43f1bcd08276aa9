/*
 * Holds the search endpoint strings for the app's features as a Firebase database model that
 * tolerates extra properties and offers toMap for writes. Every field is static, so all instances
 * share one set of values. Either constructor overwrites those values for the whole app, and the
 * last instance built wins.
 */
package com.fensabex.railways.whereismytrain;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class SearchUrlData implements Serializable {
	
	public static String searchtrains, timetable, pnrstatus, seatavailablity, fareenquiry;
	public static String stationstatus, coachlocator, platformlocator, cancelled, diverted, rescheduled;

	/**
	 * Firebase needs a public no-argument constructor to create instances; this one resets every
	 * shared value to an empty string.
	 */
	public SearchUrlData() {
		searchtrains = "";
		timetable = "";
		pnrstatus = "";
		seatavailablity = "";
		fareenquiry = "";
		stationstatus = "";
		coachlocator = "";
		platformlocator = "";
        cancelled = "";
        diverted = "";
		rescheduled = "";
	}
	
	public SearchUrlData(String searchtrains, String timetable, String pnrstatus, String seatavailablity, String fareenquiry, String stationstatus, String coachlocator, String platformlocator, String cancelled, String diverted, String rescheduled) {
		this.searchtrains = searchtrains;
		this.timetable = timetable;
		this.pnrstatus = pnrstatus;
		this.seatavailablity = seatavailablity;
		this.fareenquiry = fareenquiry;
		this.stationstatus = stationstatus;
		this.coachlocator = coachlocator;
		this.platformlocator = platformlocator;
		this.cancelled = cancelled;
        this.diverted = diverted;
		this.rescheduled = rescheduled;
	}
	
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("searchtrains", searchtrains);
        result.put("timetable", timetable);
        result.put("pnrstatus", pnrstatus);
        result.put("seatavailablity", seatavailablity);
        result.put("fareenquiry", fareenquiry);
        result.put("stationstatus", stationstatus);
        result.put("coachlocator", coachlocator);
        result.put("platformlocator", platformlocator);
		result.put("cancelled", cancelled);
        result.put("diverted", diverted);
		result.put("rescheduled", rescheduled);
		return result;
    }

}
