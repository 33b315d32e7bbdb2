package org.zenvovio.sigaocan;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import audio.AudioServer;
import device.SpeedMediaPlayerShadow;
import billing.StubBillingService;

/**
 * The host's part of every test: the device's media decoding (each data source lasts 60 s, speed kept), the
 * stand-in audio server on port 80 of the code's host names (stubs/hosts) serving the folder "served", the stand-in store, and the
 * app's static fields as a fresh process has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedMediaPlayerShadow.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Application app;
	protected File served;
	protected AudioServer server;

	@Before
	public void hostSetUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new StubBillingService());
		served = tmp.newFolder("served");
		server = new AudioServer(served, "media.example", 80);
		freshStatics();
	}

	@After
	public void hostTearDown() {
		server.stop();
	}

	private static void freshStatics() throws Exception {
		set(b03player.class, "isBuyTEXT", "0", "mBroadcastIsRegistered", false, "boolPlayIsPause", true,
				"boolMusicPlaying", false, "playMode", "0", "spinner_SLEEP_var", 0, "btn_repeat_var", false,
				"btn_count_var", false, "PlayIndexID", 0, "saveToSDCard", "0", "saveToSDCard_bat", "0", "SDK_INT", 0);
		set(b05PlayService.class, "conf_mark_stat", 0, "conf_mark_endx", 0, "conf_mark_play", 0, "intPlayMode", 0,
				"saveToSDCard", "0", "saveToSDCard_bat", "0", "store_extsd_path", "0", "PlayTitleSTR", "null");
		set(b02DownService.class, "Bx_pre", 9999, "store_extsd_path", "0");
		set(b04ShowText.class, "store_extsd_path", "0");
		set(d00menu.class, "store_extsd_path", "0");
		set(b07booknote.class, "store_extsd_path", "0", "PlayBookSTR", "null");
	}

	private static void set(Class<?> cls, Object... nameValues) throws Exception {
		for (int i = 0; i < nameValues.length; i += 2) {
			Field f = cls.getDeclaredField((String) nameValues[i]);
			f.setAccessible(true);
			f.set(null, nameValues[i + 1]);
		}
	}

	protected ServiceController<b05PlayService> playService;
	/** The player that openPlayer built, to run its lifecycle (e.g. restart on coming back to it). */
	protected ActivityController<b03player> playerScreen;

	/** Opens the player as the app does, with the play service that it starts and binds. */
	protected b03player openPlayer(Intent intent) {
		playService = Robolectric.buildService(b05PlayService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, b05PlayService.class),
				new ComponentName(app, b05PlayService.class), playService.get().onBind(null));
		playerScreen = Robolectric.buildActivity(b03player.class, intent).setup();
		b03player player = playerScreen.get();
		startCommands();
		// the host lists the started service as running, as the device does
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, b05PlayService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		return player;
	}

	/** Hands the play service each start command that the screens sent. */
	protected void startCommands() {
		Intent svc;
		while ((svc = shadowOf(app).getNextStartedService()) != null) {
			if (svc.getComponent().getClassName().endsWith("b05PlayService")) {
				playService.withIntent(svc).startCommand(0, 1);
			}
		}
	}

	/** Writes a setting into FIELDS, as the settings screens do. */
	protected void setField(String name, String value) {
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getWritableDatabase();
		DCSTools.update_database(db, name, value);
		db.close();
	}

	protected String field(String name) {
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getWritableDatabase();
		String value = DCSTools.read_database(db, name);
		db.close();
		return value;
	}

	/** Puts a file of the given size into the stand-in server's folder. */
	protected File serve(String path, int size) throws Exception {
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's posted work, the clock standing still, until what background threads prepare shows. */
	protected static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 3000 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!done.call()) {
			throw new AssertionError("condition not reached");
		}
	}

	/** Runs the main looper until the condition holds (background AsyncTasks finish on their own thread). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		if (!condition.call()) {
			throw new AssertionError("condition not reached");
		}
	}
}
