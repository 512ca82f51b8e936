package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x graph object: a JSON object. */
public interface GraphObject {
    Object getProperty(String propertyName);

    JSONObject getInnerJSONObject();

    final class Factory {
        public static GraphObject create() {
            final JSONObject json = new JSONObject();
            return new GraphObject() {
                @Override
                public Object getProperty(String propertyName) {
                    return json.opt(propertyName);
                }

                @Override
                public JSONObject getInnerJSONObject() {
                    return json;
                }
            };
        }
    }
}
