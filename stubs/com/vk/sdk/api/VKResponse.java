package com.vk.sdk.api;

import org.json.JSONObject;

/** Stand-in for the VK SDK response. */
public class VKResponse {
    public JSONObject json;
}
