/*
 * Holds fixed version strings; displayVersion joins the product version and build id into one
 * label.
 */
package com.altero.pugpig.util;

public class Version 
{

    public static final String productVersion = "2.7.2";
    public static final String build = "02d49eb";
    public static final String displayVersion = "Pugpig " + Version.productVersion + " (" + Version.build + ")";
    
}
