/*
 * Two-valued connectivity flag, either connected or disconnected.
 */
package com.melvovio.advertising;

public enum NetworkState {CONNECTED,DISCONNECTED};
