package com.vk.sdk.api;

/** Stand-in for the VK SDK's API method groups that the game uses. */
public class VKApi {
    public static Friends friends() {
        return new Friends();
    }

    public static Wall wall() {
        return new Wall();
    }

    public static class Friends {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest("friends.get", parameters);
        }

        public VKRequest getAppUsers(VKParameters parameters) {
            return new VKRequest("friends.getAppUsers", parameters);
        }
    }

    public static class Wall {
        public VKRequest post(VKParameters parameters) {
            return new VKRequest("wall.post", parameters);
        }
    }
}
