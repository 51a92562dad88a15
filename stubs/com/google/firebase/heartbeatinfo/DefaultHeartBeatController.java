// Stand-in for Firebase's heartbeat controller (not served): heartbeats go with requests to
// Firebase's servers, which the stand-ins do not make, so its factory gives a controller that
// records nothing.
package com.google.firebase.heartbeatinfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;

public class DefaultHeartBeatController {
    public static DefaultHeartBeatController c(Qualified executor, ComponentContainer container) {
        return new DefaultHeartBeatController();
    }
}
