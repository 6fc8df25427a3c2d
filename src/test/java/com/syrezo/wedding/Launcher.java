/*
 * Drives the app under Robolectric from WelcomeActivity onward. launch advances the main looper
 * and starts every activity or service intent the app queues, and it stops after ten seconds with
 * no new one. start picks between building a service and building an activity from the intent's
 * component class.
 */
package com.syrezo.wedding;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.syrezo.stub.WeddingServer;
import com.syrezo.wedding.activity.WelcomeActivity;

/**
 * Starts the app as its host would: the stand-in server, then WelcomeActivity, then every screen
 * or service the app itself starts, printing each; it stops once the app waits for the user.
 * Not a test of the suite: run it with mvn test -Dtest=Launcher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		WeddingServer server = WeddingServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			start(new Intent(app, WelcomeActivity.class));
			// Each started component resets the ten-second window, so the run lasts until the app
			// starts nothing for 10 s.
			long quietUntil = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < quietUntil) {
				// Advancing the looper clock by 100 ms runs posted and delayed messages, which is
				// how queued intents appear.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null) {
					next = shadowOf(app).getNextStartedService();
				}
				if (next != null) {
					start(next);
					quietUntil = System.currentTimeMillis() + 10000;
				}
				// The real-time sleep gives other threads room to progress between looper passes.
				Thread.sleep(20);
			}
			System.out.println("[launcher] the app waits for the user");
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws ClassNotFoundException {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		if (Service.class.isAssignableFrom(cls)) {
			System.out.println("[launcher] service: " + cls.getSimpleName());
			// The service is created and then sent a single start command with start id 1.
			Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
		} else {
			System.out.println("[launcher] screen: " + cls.getSimpleName());
			Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
		}
	}
}
