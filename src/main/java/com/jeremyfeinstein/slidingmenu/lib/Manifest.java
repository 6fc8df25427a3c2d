/*
 * Declares a single permission name string as a constant on a nested permission class.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public final class Manifest {
    
    public static final class permission
    {

        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
