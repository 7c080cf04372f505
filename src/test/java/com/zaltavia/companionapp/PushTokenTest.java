package com.zaltavia.companionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvoria.PushTokenModule;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTokenTest {
  @Test
  public void getPushTokenHandsOnTheTokenThatThePushServiceIssued() throws Exception {
    PushTokenModule module = StartApp.pushTokenModule();
    String token = StartApp.settle(StartApp.getPushToken(module), true);
    assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);

    CompletableFuture<String> again = StartApp.getPushToken(module);
    assertTrue(again.isDone());
    assertEquals(token, again.get());
  }

  @Test
  public void getPushTokenRejectsOnceItsRetriesRunOutWithNoToken() throws Exception {
    PushTokenModule module = StartApp.pushTokenModule();
    // The main looper stays still, so the app's token listener can't set it again.
    MainApplication.PUSH_TOKEN.set(null);
    assertEquals(
        "PushToken:runTimer: Maximal number of retries reached",
        StartApp.settle(StartApp.getPushToken(module), false));

    // A later call gets retries of its own, so a token that comes after its first poll still wins.
    CompletableFuture<String> later = StartApp.getPushToken(module);
    Thread.sleep(300);
    MainApplication.PUSH_TOKEN.set("later");
    assertEquals("later", StartApp.settle(later, false));
  }
}
