/*
 * Exposes a React Native method that hands JavaScript the push token held in the shared
 * MainApplication.PUSH_TOKEN holder. If the token is already set, the promise resolves at once.
 * Otherwise each call starts its own Timer that rechecks every 50 ms and resolves once the token
 * appears, or rejects after 30 empty checks.
 */
package com.evvoria;

import android.util.Log;

import com.zaltavia.companionapp.MainApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class PushTokenModule extends ReactContextBaseJavaModule {
  private static final String DURATION_SHORT_KEY = "SHORT";
  private static final String DURATION_LONG_KEY = "LONG";

  public PushTokenModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name through NativeModules.
    return "PushTokenModule";
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    return constants;
  }

  @ReactMethod
  public void getPushToken(final Promise promise) {
    if (MainApplication.PUSH_TOKEN.get() == null) {
      Log.d("getPushToken", "start timer");
      // A Timer runs its tasks on its own background thread, so concurrent calls poll
      // independently.
      final Timer timer = new Timer();
      // Each call gets its own 30 polls (about 1.5 s at 50 ms).
      final AtomicInteger counter = new AtomicInteger(30);
      runTimer(timer, promise, counter);
    } else {
      promise.resolve(MainApplication.PUSH_TOKEN.get());
    }
  }

  // Polls every 50 ms until the token is available or the retries run out.
  private void runTimer(final Timer timer, final Promise callback, final AtomicInteger counter) {
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // The counter starts at 30, so the first check leaves 29 and the thirtieth leaves 0, which
        // triggers the reject.
        int retriesLeft = counter.decrementAndGet();
        Log.d("getPushToken:timer", "start timer " + counter.get() + " " + retriesLeft);
        if (MainApplication.PUSH_TOKEN.get() != null) {
          // Cancelling ends the timer's background thread once the promise is settled.
          timer.cancel();
          callback.resolve(MainApplication.PUSH_TOKEN.get());
        } else {
          if (retriesLeft <= 0) {
            timer.cancel();
            callback.reject("PushToken:runTimer", "Maximal number of retries reached");
          } else {
            // Each check schedules the next one-shot task on the same timer instead of using a
            // fixed-rate schedule.
            runTimer(timer, callback, counter);
          }
        }
      }
    }, 50);
  }


}
