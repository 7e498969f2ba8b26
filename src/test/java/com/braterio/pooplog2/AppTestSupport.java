package com.braterio.pooplog2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and lets its background tasks and main looper settle. */
public class AppTestSupport {

	/** The worker's AsyncTasks that were handed to the pool and have not finished yet. */
	private static final AtomicInteger running = new AtomicInteger();

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return context().getSharedPreferences("PoopLogPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * A fresh install for each test, with its storage mounted: Robolectric keeps static fields
	 * from test to test, so the database helper of the test before is closed and dropped. The
	 * worker's tasks are counted from here on, so that settle() waits for each of them.
	 */
	public static void freshInstall() {
		try {
			Field instance = PoopLogDatabase.class.getDeclaredField("instance");
			instance.setAccessible(true);
			if (instance.get(null) != null) {
				((PoopLogDatabase) instance.get(null)).close();
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		countTasks();
	}

	/** Launches the manifest's MAIN/LAUNCHER activity and settles. */
	@SuppressWarnings("unchecked")
	public static ActivityController<activity_main> startMain() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return (ActivityController<activity_main>) start(launch);
	}

	/** Starts the activity that {@code from} asked for last (startActivity or ForResult) and settles. */
	public static ActivityController<? extends Activity> follow(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Tasks still run on the pool, counted from the moment they are handed to it. */
	private static void countTasks() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) {
		try {
			Class<? extends Activity> type =
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the worker's AsyncTasks and the main looper (delayed posts included) until both are quiet. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
			main.idleFor(Duration.ofMillis(100));
			if (running.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle()) {
				quiet = 0;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else {
				quiet++;
			}
		}
	}

	/** Settles until the condition holds, past delayed posts such as a screen's timed close. */
	public static void settleUntil(BooleanSupplier condition) {
		settle();
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			settle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the app never reached the state the test waits for");
		}
	}
}
