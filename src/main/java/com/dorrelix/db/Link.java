/*
 * Maps a Firebase record of link strings plus an auth header onto public fields, and because of
 * IgnoreExtraProperties, stored properties with no matching field are skipped rather than causing
 * errors.
 */
package com.dorrelix.db;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Class to hold Links data in Firebase
 *
 */

@IgnoreExtraProperties
public class Link {

    public String link_partially;
    public String link_reshedule;
    public String link_diverted;
    public String link_cancelled;
    public String link_pnr;
    public String link_livestatus;
    public String link_newlivestatus;
    public String link_timetable;
    public String link_fare;
    public String link_seat_avail;
    public String link_coach;
    public String link_platform;
    public String link_station;
    public String link_search_train;
    public String auth_header;

}
