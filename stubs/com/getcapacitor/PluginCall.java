// Stand-in for Capacitor's PluginCall: one call from the web side, with its options, and the
// outcome (a resolved JSObject, or a rejection's message and code) that goes back to the caller.
package com.getcapacitor;

public class PluginCall {

    private final JSObject data;
    private JSObject result;
    private String errorMessage;
    private String errorCode;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.isNull(name) ? null : data.optString(name);
    }

    public Double getDouble(String name, Double defaultValue) {
        // A string value is parsed by optDouble (NaN if not a number); Capacitor's PluginCall
        // returns the default for any non-number.
        return data.isNull(name) ? defaultValue : data.optDouble(name);
    }

    public void resolve(JSObject result) {
        this.result = result;
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, String code) {
        errorMessage = message;
        errorCode = code;
    }

    public JSObject getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
