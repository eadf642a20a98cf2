/*
 * Holds the plugin name as a single public, mutable static string.
 */
package com.galnerio.config;

public class GalnerioConfig {

    public static String pluginName = "Galnerio";
}
