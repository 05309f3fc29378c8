/*
 * Holds one static, process-wide location string that KKBean puts before derived item view class
 * names.
 */
package com.zenmetor.recyceler;

public class Config {

    public static String location;

    public static void setLocation(String location) {
        Config.location = location;
    }

    public static String getLocation() {
        return location;
    }
}
