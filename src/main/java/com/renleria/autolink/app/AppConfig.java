/*
 * Holds the server endpoint addresses as public static fields; they are not final, so any code can
 * reassign them at runtime and every later reader sees the new value.
 */
package com.renleria.autolink.app;

public class AppConfig {
	public static String URL_AUTOLINK = "https://tripserver.example/";

    public static String URL_LOGIN = "https://data.tripserver.example/session";
    public static String URL_TRIPS = "https://data.tripserver.example/trips";
    public static String URL_LIVE = "https://data.tripserver.example/live";
    public static String URL_OBD = "https://data.tripserver.example/OBDStatus";
    public static String URL_TRACK = "https://data.tripserver.example/track";

}
