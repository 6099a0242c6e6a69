// Stand-in for the PSPDFKit SDK (not served): analytics client interface, called members only.
package com.pspdfkit.analytics;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the events the PDF views send through PSPDFKit. */
public interface AnalyticsClient {
    void onEvent(@NonNull String name, @Nullable Bundle data);
}
