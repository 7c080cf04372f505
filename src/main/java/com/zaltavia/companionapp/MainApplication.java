/*
 * Starts the React Native app. The application owns one ReactNativeHost, whose package list adds
 * PushTokenPackage to the core package, and whose build flags switch developer support, the new
 * architecture and Hermes. onCreate sets up native library loading, loads the new-architecture
 * entry point only when the build enables it, starts Flipper, and then asks Firebase Cloud
 * Messaging for a token. The token arrives asynchronously: its success listener stores it in the
 * static PUSH_TOKEN, which holds null until then, so readers must wait or poll.
 */
package com.zaltavia.companionapp;

import android.app.Application;

import com.evvoria.PushTokenPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zaltavia.qa.companionapp.ReactNativeFlipper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MainApplication extends Application implements ReactApplication {
  /** The push token, once Firebase Cloud Messaging has issued it; PushTokenModule hands it on. */
  public static final AtomicReference<String> PUSH_TOKEN = new AtomicReference<>();

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          return Arrays.asList(new MainReactPackage(), new PushTokenPackage());
        }

        @Override
        protected boolean isNewArchEnabled() {
          return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return BuildConfig.IS_HERMES_ENABLED;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be initialised before the new-architecture entry point loads its native
    // libraries.
    SoLoader.init(this, false);
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      DefaultNewArchitectureEntryPoint.load();
    }
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    // If the token task fails, no listener runs and PUSH_TOKEN stays null.
    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(PUSH_TOKEN::set);
  }
}
