package com.kt.olleh.inapp.net;

/** Stand-in for the KT olleh in-app API reply. */
public class Response {
}
