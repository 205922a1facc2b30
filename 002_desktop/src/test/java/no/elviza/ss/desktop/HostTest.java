/*
 * Runs one hosting player through the game in name order: a_ to f_ share the screen, the
 * simulation and the marble left by the previous test. a_ waits for the network and the level, b_
 * joins and spawns a marble, c_ moves it with real key presses, d_ drops it off the floor and
 * respawns, e_ works the debug panel and f_ exits to the menu. Every look at the simulation goes
 * through waitFor, and changes to the world go through onGL, so they run on the render thread.
 */
package no.elviza.ss.desktop;

import static no.elviza.libgdx.core.Running.click;
import static no.elviza.libgdx.core.Running.field;
import static no.elviza.libgdx.core.Running.find;
import static no.elviza.libgdx.core.Running.hold;
import static no.elviza.libgdx.core.Running.onGL;
import static no.elviza.libgdx.core.Running.screen;
import static no.elviza.libgdx.core.Running.shows;
import static no.elviza.libgdx.core.Running.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.concurrent.Callable;

import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.component.renderer.TextRenderer;
import no.elviza.libgdx.core.Running;
import no.elviza.libgdx.screen.Screen;
import no.elviza.libgdx.utils.ShaderManager;
import no.elviza.ss.logic.RenderedSimulation;
import no.elviza.ss.model.Player;
import no.elviza.ss.model.PlayerInput;
import no.elviza.ss.network.GameClient;
import no.elviza.ss.screen.MenuScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One player hosts and plays, one test after the other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest {

	/**
	 * Static, because every test works on the one game screen that host opens before the first
	 * test.
	 */
	static Screen game;
	/**
	 * Read by reflection from the screen's private field, so renaming that field breaks every test
	 * here.
	 */
	static RenderedSimulation simulation;

	@BeforeClass
	public static void host() throws Exception {
		Running.menu();
		game = Running.host();
		simulation = field(game, "simulation");
	}

	/** This player's marble, or null. */
	static GameEntity marble() {
		// The marble is found by this client's location, so it stays null between a death and the
		// next spawn.
		return simulation.findEntity(GameClient.clientLocation);
	}

	static Vector3 position() {
		// Copied, so a value kept by a test does not follow the marble as it moves.
		return marble().getExtends(Box2DPhysics.class).getPosition().cpy();
	}

	static void landed() throws Exception {
		waitFor("the marble on the floor", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The floor top is at z = -3, so within 0.1 of it counts as landed.
				return marble() != null && Math.abs(marble().getExtends(Box2DPhysics.class).getPosition().z + 3) < 0.1f;
			}
		});
	}

	@Test
	public void a_hostMakesTheNetworkAndDrawsTheLevel() throws Exception {
		waitFor("the join dialog", shows(game, "Connected to master! Ready to join game."));
		waitFor("the master message", shows(game, "You became the master"));
		assertTrue(simulation.isServer());
		// 15 blocks from the level JSON, the floor and four walls
		waitFor("the level", new Callable<Boolean>() {
			public Boolean call() {
				return simulation.getEntities() == 20;
			}
		});
		// No marble yet, because the player has not pressed Join game.
		assertNull(marble());
	}

	@Test
	public void b_joiningSpawnsTheMarbleWhichLandsAndIsFollowed() throws Exception {
		waitFor("the join dialog", shows(game, "Connected to master!"));
		// The server knows the player once its first input came
		PlayerInput input = field(field(game, "client"), "input");
		waitFor("the join message", shows(game, input.getNick() + " joined the game!"));
		click(game, "Join game");
		waitFor("the marble", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return marble() != null;
			}
		});
		// A new marble appears at x = 1 and above the floor, then falls onto it.
		assertEquals(1f, position().x, 0.01f);
		assertTrue(position().z > 0);
		landed();
		assertNotNull(marble().getExtends(TextRenderer.class));
		// The join dialog is gone once the marble exists.
		assertNull(find(game, Label.class, "Connected to master!"));
		Thread.sleep(1000);
		// After a second the camera has caught up with the marble to within half a unit along x.
		assertEquals(position().x, ShaderManager.getInstance().getCamera().position.x, 0.5f);
	}

	@Test
	public void c_keysRollAndSpaceJumps() throws Exception {
		landed();
		// The real key press needs the game window focused, which hold arranges by moving the
		// mouse over it.
		hold(KeyEvent.VK_SPACE, 300);
		waitFor("a jump", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return position().z > -2.5f;
			}
		});
		landed();
		Vector3 start = position();
		hold(KeyEvent.VK_D, 400);
		// D rolls towards +x and W towards +y, each by more than half a unit in 400 ms.
		assertTrue(position().x > start.x + 0.5f);
		start = position();
		hold(KeyEvent.VK_W, 400);
		assertTrue(position().y > start.y + 0.5f);
	}

	@Test
	public void d_fallingOffDestroysTheMarbleAndRespawnGivesANewOne() throws Exception {
		landed();
		final GameEntity first = marble();
		onGL(new Callable<Object>() {
			public Object call() {
				// Moved on the render thread, where the world is stepped, to x = 30, off the
				// floor.
				first.getExtends(Box2DPhysics.class).getBody().setTransform(30, 0, 0);
				return null;
			}
		});
		waitFor("the death dialog", shows(game, "Your marble got destroyed. Respawn or quit!"));
		waitFor("the fell off message", shows(game, "fell off!"));
		assertFalse(first.isAlive());
		// 20 again, the level without the marble, so the dead marble has been removed.
		assertEquals(20, simulation.getEntities());
		// A human takes longer than the next input, which frees the player for a new marble
		waitFor("the player freed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Map<String, Player> players = field(simulation, "clients");
				return !players.get(GameClient.clientLocation).isReady();
			}
		});
		click(game, "Respawn");
		landed();
		assertTrue(marble() != first);
	}

	@Test
	public void e_debugPanel() throws Exception {
		// The panel starts hidden, and the last step of this test hides it again for the later
		// tests.
		Table debug = field(game, "debugTable");
		assertFalse(debug.isVisible());
		Label debugLabel = find(game, Label.class, "Debug: ");
		// The checkbox is taken as the sibling that comes right after the label, so the panel's
		// layout must keep it there.
		Button checkbox = (Button) debugLabel.getParent().getChildren().get(debugLabel.getZIndex() + 1);
		click(game, checkbox);
		assertTrue(debug.isVisible());
		assertTrue(checkbox.isChecked());
		waitFor("the stats", shows(game, "127.0.0.1:15070"));
		// 21 entities: the 20 of the level plus the marble.
		waitFor("the entity count", shows(game, "21"));
		assertNotNull(find(game, Label.class, "false"));
		Label interpolateLabel = find(game, Label.class, "Interpolate: ");
		Button interpolate = (Button) interpolateLabel.getParent().getChildren().get(interpolateLabel.getZIndex() + 1);
		click(game, interpolate);
		assertFalse(interpolate.isChecked());
		// The second click turns interpolation back on, which leaves the shared flag as the later
		// tests expect.
		click(game, interpolate);
		assertTrue(EntityManager.interpolate);
		click(game, checkbox);
		assertFalse(debug.isVisible());
	}

	@Test
	public void f_exitGoesBackToTheMenu() throws Exception {
		landed();
		onGL(new Callable<Object>() {
			public Object call() throws Exception {
				// Killing it directly brings up the death dialog without moving the marble.
				marble().setAlive(false);
				return null;
			}
		});
		waitFor("the death dialog", shows(game, "Your marble got destroyed."));
		click(game, "Exit");
		// The Exit click switches the screen at once, without waiting.
		assertTrue(screen() instanceof MenuScreen);
		// Waits for the menu to load again and stops any pumped screens, so the next test class
		// starts from the menu.
		Running.menu();
	}
}
