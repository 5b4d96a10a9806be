/*
 * Builds one trip record from a JSON object by copying each named key into a string field, with no
 * numeric conversion. Address and city are the only fields the constructor never sets: they start
 * as "-" and only change through their setters. Every other field is read-only after construction.
 */
package com.renleria.autolink.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Trip {
    private String id;
    private String device;
    private String time;
    private String startLat;
    private String startLng;
    private String stopLat;
    private String stopLng;
    private String distance;

    private String usageTime;
    private String runTime;
    private String fuelUsage;
    private String startStamp;
    private String stopStamp;
    private String startTime;
    private String stopTime;
    private String topSpeed;
    private String hardBrake;
    private String avgConsume;
    private String fuelBurn;
    private String usageAvg;
    private String usaged;
    private String timestamp;
    private String endTime;

    /**
     * The "-" placeholder stays until setAddress or setCity replaces it, and a failed parse does
     * not reset it.
     */
    private String address = "-";
    private String city = "-";


    /**
     * Keys are read in a fixed order, and getString throws on the first missing key. Fields
     * assigned before that key keep their values, while that field and every later one stay null.
     * For example, if "fuelUsage" is absent, id through runTime are filled and fuelUsage through
     * endTime remain null.
     */
    public Trip(JSONObject data){
        try {
            this.id = data.getString("id");
            this.device = data.getString("device");
            this.time = data.getString("time");
            this.startLat = data.getString("startLat");
            this.startLng = data.getString("startLng");
            this.stopLat = data.getString("stopLat");
            this.stopLng = data.getString("stopLng");
            this.distance = data.getString("distance");
            this.usageTime = data.getString("usageTime");
            this.runTime = data.getString("runTime");
            this.fuelUsage = data.getString("fuelUsage");
            this.startStamp = data.getString("startStamp");
            this.stopStamp = data.getString("stopStamp");
            this.startTime = data.getString("startTime");
            this.stopTime = data.getString("stopTime");
            this.topSpeed = data.getString("topSpeed");
            this.hardBrake = data.getString("hardBrake");
            this.avgConsume = data.getString("avgConsume");
            this.fuelBurn = data.getString("fuelBurn");
            this.usageAvg = data.getString("usageAvg");
            this.usaged = data.getString("usaged");
            this.timestamp = data.getString("timestamp");
            this.endTime = data.getString("endTime");


        }catch (JSONException e){
            // The exception is only logged, so the constructor still returns an object. Callers
            // can detect a partial parse only by null getters.
            Log.e("Error", "Error parse Json Data");
        }
    }

    /**
     * Getters return the strings exactly as parsed. Callers must convert coordinates, distance,
     * speed and fuel values themselves.
     */
    public  String getId(){ return id; }
    public  String getDevice(){ return device; }
    public  String getTime(){ return time; }
    public  String getStartLat(){ return startLat; }
    public  String getStartLng(){ return startLng; }
    public  String getStopLat(){ return stopLat; }
    public  String getStopLng(){ return stopLng; }
    public  String getDistance(){ return distance; }
    public  String getUsageTime(){ return  usageTime; }
    public  String getRunTime(){ return runTime; }
    public  String getFuelUsage(){return fuelUsage;}
    public  String getStartStamp(){ return startStamp;}
    public  String getStopStamp(){ return stopStamp; }
    public  String getStartTime(){ return startTime; }
    public  String getStopTime(){ return stopTime; }
    public  String getTopSpeed(){ return topSpeed; }
    public  String getHardBrake(){ return hardBrake; }
    public  String getAvgConsume(){ return avgConsume; }
    public  String getFuelBurn(){ return fuelBurn; }
    public  String getUsageAvg(){ return usageAvg; }
    public  String getUsaged(){ return usaged; }
    public  String getTimestamp(){ return timestamp; }
    public  String getEndTime(){ return endTime; }

    public  String getAddress(){ return address; }
    public  String getCity(){ return city; }
    /**
     * Any value is accepted, including null, which replaces the "-" placeholder.
     */
    public void setAddress(String addr){ this.address = addr;}
    public void setCity(String city){ this.city = city;}
}
