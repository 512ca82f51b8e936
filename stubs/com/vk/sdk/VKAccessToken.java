package com.vk.sdk;

/** Stand-in for the VK SDK access token. The sign-in stand-in never issues one. */
public class VKAccessToken {
    public String userId;
    public long expiresAt;

    public boolean isExpired() {
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }
}
