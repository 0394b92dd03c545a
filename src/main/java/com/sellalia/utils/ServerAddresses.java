package com.sellalia.utils;

public class ServerAddresses {
    /**
     * Each call returns a new array of host:port entries.
     */
    public static String[] getServerAddresses(){
        return new String[] {
                "203.0.113.10:20005",
                "203.0.113.10:30005",
        };
    }
}
