/*
 * Generic envelope holding a status string, a message and a list of T items.
 */
package com.example.administrator.pls_water_storage.Model.Gson;

import java.util.List;

public class GsonBridgeListModel<T> {
    public String status;

    public String msg;

    public List<T> data;
}
