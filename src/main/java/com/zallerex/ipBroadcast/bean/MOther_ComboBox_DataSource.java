/*
 * One combo box choice: a shown name and its value.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_ComboBox_DataSource {
    public String name;
    public String value;
}
