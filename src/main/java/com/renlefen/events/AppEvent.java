package com.renlefen.events;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One logged event. The parameters are kept as JSON text, since JSONObject is not Serializable.
 */
class AppEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String parameters;

    AppEvent(String name, JSONObject parameters) {
        this.name = name;
        this.parameters = parameters == null ? null : parameters.toString();
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject event = new JSONObject();
        event.put("name", name);
        event.put("params", parameters == null ? null : new JSONObject(parameters));
        return event;
    }
}
