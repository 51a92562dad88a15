// Stand-in for Firebase In-App Messaging's message model (not served).
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
}
