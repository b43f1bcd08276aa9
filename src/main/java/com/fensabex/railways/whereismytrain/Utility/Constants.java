/*
 * Holds the web service addresses the app calls and the archive addresses for its offline data,
 * plus string labels for actions and a category. The fields are static but not final, so any code
 * can reassign them at run time; the three ending in "=" expect the caller to append the parameter
 * value.
 */
package com.fensabex.railways.whereismytrain.Utility;

public class Constants {

    public static String SEARCH_TRAIN="https://api.indianrails.in/v4/findtrainsService";
    public static String LIVE_STATUS="https://api.indianrails.in/v4/newlivestatusService?trainNum=";
    public static String ROUTE_URL="https://api.indianrails.in/v4/newtrainscheduleService";
    public static String SEAR_URL="https://api.indianrails.in/v4/seatService";
    public static String train_rescheduled="https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER";
    public static String OPTION_LINK="https://api.indianrails.in/v4/optionsService";
    public static String FARE_URL="https://api.indianrails.in/v4/fareService";
    public static String pnr_status="https://api.indianrails.in/v4/pnrService?pnr=";
    public static String STATION_STATUS="https://api.indianrails.in/v4/livestationService?station=";


    /** The zips that hold trains.json and stations.json, fetched when the options give a newer version. */
    public static String TRAIN_DB="https://api.indianrails.in/v4/data/trains.zip";
    public static String STATION_DB="https://api.indianrails.in/v4/data/stations.zip";

    /**
     * Copies OPTION_LINK's value when the class is initialised; reassigning OPTION_LINK later does
     * not change check_db.
     */
    public static String check_db=OPTION_LINK;


    public static String ACTION_CLICK="CLICK";
    public static String ACTION_EXCEPTION="EXCEPTION";
    public static String CATEGORY="Indian Railways";
}
