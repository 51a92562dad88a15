// Stand-in for Firebase's Data Transport registrar (not served): there is no backend to send to,
// so its factories give a (served) TransportFactory whose transports drop every event.
package com.google.firebase.datatransport;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.firebase.components.ComponentContainer;

public class TransportRegistrar {
    private static final TransportFactory factory = new TransportFactory() {
        @Override
        public <T> Transport<T> getTransport(String name, Class<T> payloadType, Transformer<T, byte[]> transformer) {
            return new Transport<T>() {
                @Override
                public void send(Event<T> event) {
                }

                @Override
                public void schedule(Event<T> event, TransportScheduleCallback callback) {
                    callback.onSchedule(null);
                }
            };
        }

        @Override
        public <T> Transport<T> getTransport(String name, Class<T> payloadType, Encoding encoding,
                Transformer<T, byte[]> transformer) {
            // The encoding argument is ignored here, whereas the library's factory encodes events
            // with it; since every event is dropped, no bytes are ever produced.
            return getTransport(name, payloadType, transformer);
        }
    };

    public static TransportFactory a(ComponentContainer container) {
        return factory;
    }

    public static TransportFactory b(ComponentContainer container) {
        return factory;
    }

    public static TransportFactory c(ComponentContainer container) {
        return factory;
    }
}
