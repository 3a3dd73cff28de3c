/*
 * Envelope with a status, a message, a single T payload and an extra string, strJson.
 */
package com.example.administrator.pls_water_storage.Model.Gson;

public class GsonBridgeModel<T> {
    public String status;

    public String msg;

    public T data;

    public String strJson;
}
