// Stand-in for Firebase In-App Messaging's metrics transport module (not served): sends an
// engagement event through a (served) Data Transport transport, unchanged.
package com.google.firebase.inappmessaging.internal.injection.modules;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;

public class TransportClientModule {
    public static void a(Transport<byte[]> transport, byte[] event) {
        transport.send(Event.ofData(event));
    }

    public static byte[] b(byte[] event) {
        return event;
    }
}
