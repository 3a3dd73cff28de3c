/*
 * Holds the app's version code and Android download URL as strings, read through two getters.
 */
package com.example.administrator.pls_water_storage.Model;

public class AppVersionModel {
    public String AndroidDownLoadUrl;

    public String VersionCode;

    public String getVersionCode() {
        return VersionCode;
    }

    public String getDownLoadUrl() {
        return AndroidDownLoadUrl;
    }
}
