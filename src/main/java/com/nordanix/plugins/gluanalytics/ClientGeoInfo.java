/*
 * Holds a client's IP address and country code in public mutable fields and writes them as the
 * keys ipAddress and countryCode through JsonWriter. It opens no JSON object itself, so the caller
 * frames it.
 */
package com.nordanix.plugins.gluanalytics;

import app.support.JsonWritable;
import app.support.JsonWriter;

import org.json.JSONException;
import org.json.JSONStringer;

public class ClientGeoInfo
    implements JsonWritable {

    public String ipAddress;
    public String countryCode;

    public ClientGeoInfo(String ipAddress, String countryCode) {
        this.ipAddress = ipAddress;
        this.countryCode = countryCode;
    }

    @Override
    public void writeJson(JSONStringer out)
        throws JSONException {

        JsonWriter.writeKeyValue(out, "ipAddress", this.ipAddress);
        JsonWriter.writeKeyValue(out, "countryCode", this.countryCode);
    }
}
