/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallerex.ipBroadcast;

public class Activity_Index_$$ExternalSynthetic0 {
}
