package com.evrovan.udp.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays Android's part for started services: each intent that the app starts goes to its service,
 * created once, as the system would.
 */
final class ServicePump {
    private final Application app;
    /**
     * Keyed by class name, so each service is created once and later intents reuse it, as on a
     * device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;
    final java.util.List<Intent> delivered = new java.util.ArrayList<>();

    ServicePump(Application app) {
        this.app = app;
    }

    /** Delivers every service start waiting so far, and the ones they cause. */
    @SuppressWarnings("unchecked")
    void pump() throws Exception {
        Intent intent;
        // Looping until the queue is empty also delivers the starts caused by startCommand during
        // this call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The service class is loaded from the name in the intent's component.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            delivered.add(intent);
            // Start ids rise by one per delivery across all services, starting at 1.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        // Returns null for a service that was never started.
        return controller == null ? null : type.cast(controller.get());
    }
}
