package com.zaltavia.companionapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvoria.PushTokenModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.soloader.SoLoader;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Starts the app under Robolectric and does the JavaScript runtime's part, which can't run on the
 * JVM: calls PushTokenModule.getPushToken and prints the token, or the rejection's code and message.
 * Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {
  @Test
  public void start() throws Exception {
    System.out.println("getPushToken: " + settle(getPushToken(pushTokenModule()), true));
  }

  /** Creates the app, native libraries off, and finds the module among its React packages. */
  static PushTokenModule pushTokenModule() {
    SoLoader.setInTestMode();
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactApplicationContext context = new ReactApplicationContext(app);
    for (ReactPackage reactPackage :
        app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      if (reactPackage instanceof TurboReactPackage) {
        continue;
      }
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (module.getName().equals("PushTokenModule")) {
          return (PushTokenModule) module;
        }
      }
    }
    throw new IllegalStateException("PushTokenModule is not registered");
  }

  /** Calls getPushToken as JavaScript does: the token, or "code: message" when it rejects. */
  static CompletableFuture<String> getPushToken(PushTokenModule module) {
    CompletableFuture<String> result = new CompletableFuture<>();
    module.getPushToken(
        new PromiseImpl(args -> result.complete((String) args[0]), null) {
          @Override
          public void reject(String code, String message, Throwable throwable, WritableMap map) {
            result.complete(code + ": " + message);
          }
        });
    return result;
  }

  /** Waits up to 10 s for the promise to settle, letting the main looper run when asked to. */
  static String settle(CompletableFuture<String> result, boolean runMainLooper)
      throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!result.isDone() && System.currentTimeMillis() < deadline) {
      if (runMainLooper) {
        shadowOf(Looper.getMainLooper()).idle();
      }
      Thread.sleep(10);
    }
    return result.getNow("not settled");
  }
}
