package com.renleria.autolink.app;

public class AppConfig {
	public static String URL_AUTOLINK = "http://tripserver.example/";

    public static String URL_LOGIN = "http://data.tripserver.example/session";
    public static String URL_TRIPS = "http://data.tripserver.example/trips";
    public static String URL_LIVE = "http://data.tripserver.example/live";
    public static String URL_OBD = "http://data.tripserver.example/OBDStatus";
    public static String URL_TRACK = "http://data.tripserver.example/track";

}
