/*
 * Declares the log tag string; interface fields are implicitly public static final.
 */
package com.brararex.manahej.model.helper;

public interface Constants {
    String APP_LOG = "kuwait.manahej";

}
