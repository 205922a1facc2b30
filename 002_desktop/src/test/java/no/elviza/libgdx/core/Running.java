package no.elviza.libgdx.core;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.awt.Robot;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import no.elviza.libgdx.screen.Screen;
import no.elviza.ss.core.SSListener;
import no.elviza.ss.desktop.Game;
import no.elviza.ss.network.NetworkUtils;
import no.elviza.ss.screen.GameScreen;
import no.elviza.ss.screen.MenuScreen;

import org.lwjgl.opengl.Display;

/**
 * The game, started once for all tests as the desktop launcher starts it, and ways to look at it
 * and use it from a test: everything runs on the render thread.
 */
public class Running {

	private static SSListener game;
	private static Set<Screen> pumped = Collections.synchronizedSet(new HashSet<Screen>());

	/** The game on 127.0.0.1, showing its loaded menu. */
	public static synchronized SSListener menu() throws Exception {
		pumped.clear();
		if (game == null) {
			useAddress("127.0.0.1");
			Game.main(new String[0]);
			game = (SSListener) ((LwjglApplication) Gdx.app).getApplicationListener();
		}
		waitFor("the menu", new Callable<Boolean>() {
			public Boolean call() {
				return game.currentScreen instanceof MenuScreen && game.currentScreen.isLoaded();
			}
		});
		return game;
	}

	/** Presses "Host game" on the menu, on 127.0.0.1, and returns the loaded game screen. */
	public static GameScreen host() throws Exception {
		useAddress("127.0.0.1");
		click(screen(), "Host game");
		waitFor("the game screen", new Callable<Boolean>() {
			public Boolean call() {
				return screen() instanceof GameScreen && screen().isLoaded();
			}
		});
		return (GameScreen) screen();
	}

	public static Screen screen() {
		return game.currentScreen;
	}

	/** The network address the next GameClient takes, as SSListener sets it. */
	public static void useAddress(String ip) throws Exception {
		SSListener.address = (Inet4Address) InetAddress.getByName(ip);
		Field config = NetworkUtils.class.getDeclaredField("config");
		config.setAccessible(true);
		config.set(null, null);
	}

	public static <T> T onGL(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onGL(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("Waited in vain for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Updates, draws and loads a screen that is not the current one, every frame until menu(). */
	public static void pump(final Screen screen) {
		pumped.add(screen);
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				if (!pumped.contains(screen)) {
					return;
				}
				screen.update(Gdx.graphics.getDeltaTime());
				screen.render(Gdx.graphics.getDeltaTime());
				screen.setLoaded();
				Gdx.app.postRunnable(this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws Exception {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The visible actor of this type on the screen's stage whose text holds this, or null. */
	public static <T extends Actor> T find(Screen screen, final Class<T> type, final String text) throws Exception {
		final Stage stage = field(screen, "stage");
		return onGL(new Callable<T>() {
			public T call() {
				return find(stage.getRoot(), type, text);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends Actor> T find(Group group, Class<T> type, String text) {
		if (!group.isVisible()) {
			return null;
		}
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor actor = group.getChildren().get(i);
			if (!actor.isVisible()) {
				continue;
			}
			String shown = actor instanceof Label ? ((Label) actor).getText().toString()
					: actor instanceof TextButton ? ((TextButton) actor).getText().toString() : null;
			if (type.isInstance(actor) && (text == null || (shown != null && shown.contains(text)))) {
				return (T) actor;
			}
			if (actor instanceof Group) {
				T found = find((Group) actor, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Callable<Boolean> shows(final Screen screen, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Stage stage = field(screen, "stage");
				return find(stage.getRoot(), Actor.class, text) != null;
			}
		};
	}

	/** A mouse click on the middle of the actor, through its stage. */
	public static void click(Screen screen, Actor actor) throws Exception {
		click(screen, actor, actor.getWidth() / 2, actor.getHeight() / 2);
	}

	/** A mouse click on this point of the actor, through its stage. */
	public static void click(Screen screen, final Actor actor, final float x, final float y) throws Exception {
		final Stage stage = field(screen, "stage");
		onGL(new Callable<Object>() {
			public Object call() {
				Vector2 at = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
				stage.touchDown((int) at.x, (int) at.y, 0, 0);
				stage.touchUp((int) at.x, (int) at.y, 0, 0);
				return null;
			}
		});
	}

	public static void click(Screen screen, String text) throws Exception {
		TextButton button = find(screen, TextButton.class, text);
		if (button == null) {
			fail("No button " + text);
		}
		click(screen, button);
	}

	/** Holds a key down on the game window for a while, as a player would. */
	public static void hold(int awtKey, long millis) throws Exception {
		Robot robot = new Robot();
		robot.mouseMove(Display.getX() + Gdx.graphics.getWidth() - 20, Display.getY() + 20);
		robot.keyPress(awtKey);
		Thread.sleep(millis);
		robot.keyRelease(awtKey);
	}
}
