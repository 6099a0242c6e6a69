package com.calrodor.appkiosquemag;

import android.app.Application;

import com.elvavia.pdfreader.ui.ReaderActivityCycleLifeListener;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The application: hosts React Native (created on first use, so nothing here loads its native
 * libraries at start) and forwards activity callbacks to the registered reader listeners.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support, such as the dev menu and bundle reloading, is on only in debug
            // builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage brings React Native's core modules, and KioskPackage adds the app's
            // own.
            return Arrays.asList(new MainReactPackage(), new KioskPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // The name of the JavaScript entry module the bundle starts from.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * The listener receives the lifecycle callbacks of every activity of the app, not only the
     * reader's.
     */
    public void RegisterActivity(ReaderActivityCycleLifeListener listener) {
        registerActivityLifecycleCallbacks(listener);
    }
}
