package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services and Google's servers to
 * issue a token. Like the service, it issues one fresh random registration token per app instance,
 * off the main thread.
 */
public class FirebaseMessaging {
  private static FirebaseMessaging instance;

  private final TaskCompletionSource<String> token = new TaskCompletionSource<>();

  private FirebaseMessaging() {
    new Thread(() -> token.setResult(UUID.randomUUID().toString())).start();
  }

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  public Task<String> getToken() {
    return token.getTask();
  }
}
