/*
 * Tells React Native which native modules the app provides: a new BillingModule, FidjiSDKModule
 * and PdfReaderModule on the given context, in that order, and no view managers.
 */
package com.calrodor.appkiosquemag;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own React Native package: the native modules the JavaScript side calls.
 */
public class KioskPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BillingModule(reactContext));
        // Any exception from FidjiSDKModule's constructor is wrapped with its cause, so package
        // creation fails at once and no partial module list is returned.
        try {
            modules.add(new FidjiSDKModule(reactContext));
        } catch (Exception e) {
            throw new IllegalStateException("FidjiSDK cannot start", e);
        }
        modules.add(new PdfReaderModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package adds no native UI components.
        return Collections.emptyList();
    }
}
