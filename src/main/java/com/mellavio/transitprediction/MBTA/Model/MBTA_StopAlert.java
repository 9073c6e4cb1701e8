/*
 * Carries one alert's id, lifecycle, cause, effect, severity, texts, timeframe and link. Only
 * alert_id is numeric. Every other field, timestamps included, is held as plain text with no
 * parsing or checks, so callers convert created_at and last_modified_at themselves. Unset text
 * fields read as null.
 */
package com.mellavio.transitprediction.MBTA.Model;

public class MBTA_StopAlert {
    /**
     * Numeric, unlike every other field, so an absent id reads as 0 rather than null.
     */
    int alert_id;
    String alert_lifecycle;
    String cause;
    /**
     * Held as raw text; this class does no date parsing, so any format check or comparison is up
     * to the caller.
     */
    String created_at;
    String description_text;
    String effect;
    String effect_name;
    /**
     * header_text and short_header_text are separate fields; neither is derived from the other or
     * from description_text, so each must be set on its own.
     */
    String header_text;
    String last_modified_at;
    String service_effect_text;
    String severity;
    String short_header_text;
    String timeframe_text;
    /**
     * Stored as given, with no format check.
     */
    String url;

    public int getAlert_id() {
        return alert_id;
    }

    public String getAlert_lifecycle() {
        return alert_lifecycle;
    }

    public String getCause() {
        return cause;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription_text() {
        return description_text;
    }

    public String getEffect() {
        return effect;
    }

    public String getEffect_name() {
        return effect_name;
    }

    public String getHeader_text() {
        return header_text;
    }

    public String getLast_modified_at() {
        return last_modified_at;
    }

    public String getService_effect_text() {
        return service_effect_text;
    }

    public String getSeverity() {
        return severity;
    }

    public String getShort_header_text() {
        return short_header_text;
    }

    public String getTimeframe_text() {
        return timeframe_text;
    }

    public String getUrl() {
        return url;
    }

    public void setAlert_id(int alert_id) {
        this.alert_id = alert_id;
    }

    public void setAlert_lifecycle(String alert_lifecycle) {
        this.alert_lifecycle = alert_lifecycle;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription_text(String description_text) {
        this.description_text = description_text;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setEffect_name(String effect_name) {
        this.effect_name = effect_name;
    }

    public void setHeader_text(String header_text) {
        this.header_text = header_text;
    }

    public void setLast_modified_at(String last_modified_at) {
        this.last_modified_at = last_modified_at;
    }

    public void setService_effect_text(String service_effect_text) {
        this.service_effect_text = service_effect_text;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setShort_header_text(String short_header_text) {
        this.short_header_text = short_header_text;
    }

    public void setTimeframe_text(String timeframe_text) {
        this.timeframe_text = timeframe_text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
