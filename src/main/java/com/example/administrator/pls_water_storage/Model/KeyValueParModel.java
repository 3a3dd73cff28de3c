/*
 * Plain pair of strings, used for ID-to-name lists such as stations.
 */
package com.example.administrator.pls_water_storage.Model;

public class KeyValueParModel {
    public String Key;
    public String Value;
}
