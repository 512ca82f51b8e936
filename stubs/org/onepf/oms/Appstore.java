package org.onepf.oms;

/** Stand-in for an OpenIAB app store. */
public interface Appstore {
    String getAppstoreName();
}
