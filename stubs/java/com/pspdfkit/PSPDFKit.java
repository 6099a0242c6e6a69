// Stand-in for the PSPDFKit SDK (not served): registry of analytics clients, called members only.
package com.pspdfkit;

import android.os.Bundle;
import com.pspdfkit.analytics.AnalyticsClient;
import java.util.ArrayList;
import java.util.List;

/** Holds the registered analytics clients; the stand-in's views send their events to them. */
public final class PSPDFKit {
    private static final List<AnalyticsClient> clients = new ArrayList<>();

    private PSPDFKit() {}

    /** @return false when the client was already registered. */
    public static synchronized boolean addAnalyticsClient(AnalyticsClient client) {
        if (client == null || clients.contains(client)) return false;
        return clients.add(client);
    }

    /** @return false when the client was not registered. */
    public static synchronized boolean removeAnalyticsClient(AnalyticsClient client) {
        return clients.remove(client);
    }

    /** Sends one event to every registered client (used by the stand-in's views). */
    public static void sendAnalyticsEvent(String name, Bundle data) {
        List<AnalyticsClient> copy;
        synchronized (PSPDFKit.class) {
            copy = new ArrayList<>(clients);
        }
        for (AnalyticsClient client : copy) client.onEvent(name, data);
    }
}
