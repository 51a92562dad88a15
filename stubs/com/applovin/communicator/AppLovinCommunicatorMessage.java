// Stand-in for AppLovin (not served): a message between SDK parts.
package com.applovin.communicator;

public class AppLovinCommunicatorMessage {
}
