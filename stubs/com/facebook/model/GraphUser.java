package com.facebook.model;

/** Stand-in for the Facebook SDK 3.x user. */
public interface GraphUser extends GraphObject {
    String getId();
}
