/*
 * Gson mapping of a response that has a success flag and a nested data object. @Expose matters
 * only when Gson is built with excludeFieldsWithoutExposeAnnotation; both fields carry it, so they
 * are read either way.
 */
package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiagnosticsReport implements Serializable {

    private static final long serialVersionUID = -3516910024291270452L;

    @SerializedName("data")
    @Expose
    private DiagnosticsReportData data;

    @SerializedName("success")
    @Expose
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public DiagnosticsReportData getReportData() {
        return data;
    }

    public void setReportData(DiagnosticsReportData data) {
        this.data = data;
    }
}
