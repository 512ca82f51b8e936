package com.vk.sdk.api.model;

/** Stand-in for the VK SDK's wall post result model. */
public class VKWallPostResult {
    public int post_id;
}
