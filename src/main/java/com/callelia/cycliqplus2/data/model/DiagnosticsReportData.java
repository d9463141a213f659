/*
 * Holds the report id read from the uppercase JSON key "ID" and returns it through getReportId.
 * The fixed serialVersionUID keeps Java-serialized instances readable while the fields stay
 * compatible.
 */
package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiagnosticsReportData implements Serializable {

    private static final long serialVersionUID = -308161208959518238L;

    @SerializedName("ID")
    @Expose
    private String id;

    public String getReportId() {
        return id;
    }
}
