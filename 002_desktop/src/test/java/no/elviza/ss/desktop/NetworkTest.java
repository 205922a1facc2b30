package no.elviza.ss.desktop;

import static no.elviza.libgdx.core.Running.click;
import static no.elviza.libgdx.core.Running.field;
import static no.elviza.libgdx.core.Running.find;
import static no.elviza.libgdx.core.Running.hold;
import static no.elviza.libgdx.core.Running.onGL;
import static no.elviza.libgdx.core.Running.pump;
import static no.elviza.libgdx.core.Running.screen;
import static no.elviza.libgdx.core.Running.shows;
import static no.elviza.libgdx.core.Running.useAddress;
import static no.elviza.libgdx.core.Running.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.libgdx.core.Application;
import no.elviza.libgdx.core.Running;
import no.elviza.ss.logic.RenderedSimulation;
import no.elviza.ss.model.PlayerInput;
import no.elviza.ss.screen.GameScreen;
import no.elviza.ss.screen.MenuScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The host plays at 127.0.0.1, a second player joins it from 127.0.0.2.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {

	/**
	 * Locations as ip:port, the keys under which each simulation finds a player's marble.
	 */
	static final String HOST = "127.0.0.1:15070";
	static final String GUEST = "127.0.0.2:15070";
	static Application game;
	static GameScreen host;
	/**
	 * Not the current screen, so it only runs through pump.
	 */
	static GameScreen guest;
	static RenderedSimulation hostSimulation;
	static RenderedSimulation guestSimulation;

	@BeforeClass
	public static void hostPlays() throws Exception {
		game = Running.menu();
		host = Running.host();
		hostSimulation = field(host, "simulation");
		PlayerInput input = field(field(host, "client"), "input");
		waitFor("the join message", shows(host, input.getNick() + " joined the game!"));
		click(host, "Join game");
		waitFor("the host's marble", owned(hostSimulation, HOST));
	}

	/**
	 * useAddress has to come first, because the client of the new screen takes the address set at
	 * that moment.
	 */
	static GameScreen join(String from, final String address) throws Exception {
		useAddress(from);
		// Built on the render thread, since a screen creates graphics resources.
		GameScreen screen = onGL(new Callable<GameScreen>() {
			public GameScreen call() {
				return new GameScreen(game, address);
			}
		});
		pump(screen);
		return screen;
	}

	static Callable<Boolean> owned(final RenderedSimulation simulation, final String owner) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return simulation.findEntity(owner) != null;
			}
		};
	}

	static float x(RenderedSimulation simulation, String owner) {
		return simulation.findEntity(owner).getExtends(Box2DPhysics.class).getPosition().x;
	}

	/** Holds the key and checks how far each marble moved along x, as seen on each side. */
	static void rolls(int key, float towards) throws Exception {
		// Start x of the host's and the guest's marble as the guest sees them, and of the guest's
		// marble as the host sees it.
		float[] start = { x(guestSimulation, HOST), x(guestSimulation, GUEST), x(hostSimulation, GUEST) };
		hold(key, 500);
		// Gives the snapshots time to bring the last movement to the other side.
		Thread.sleep(300);
		// After c_ the guest is the server and the host screen has no client, so only the guest's
		// own marble is checked.
		if (!guestSimulation.isServer()) {
			// towards gives the sign: with -1 the marble must move more than half a unit towards
			// -x.
			assertTrue(towards * (x(guestSimulation, HOST) - start[0]) > 0.5f);
			assertTrue(towards * (x(hostSimulation, GUEST) - start[2]) > 0.5f);
		}
		assertTrue(towards * (x(guestSimulation, GUEST) - start[1]) > 0.5f);
	}

	@Test
	public void a_joinTheHostAndBothSeeBothMarblesMove() throws Exception {
		guest = join("127.0.0.2", "127.0.0.1");
		guestSimulation = field(guest, "simulation");
		waitFor("the join dialog", shows(guest, "Connected to master! Ready to join game."));
		PlayerInput input = field(field(guest, "client"), "input");
		waitFor("the join message", shows(guest, input.getNick() + " joined the game!"));
		click(guest, "Join game");
		waitFor("the guest's marble", owned(guestSimulation, GUEST));
		waitFor("the host's marble at the guest", owned(guestSimulation, HOST));
		waitFor("the guest's marble at the host", owned(hostSimulation, GUEST));
		assertFalse(guestSimulation.isServer());
		// Both players hold the key
		rolls(KeyEvent.VK_A, -1);
	}

	@Test
	public void b_requestWorldGivesBackALostEntity() throws Exception {
		final EntityManager manager = field(guestSimulation, "manager");
		// The entity with id 1, taken here as one of the level's blocks.
		final GameEntity block = manager.get(1);
		onGL(new Callable<Object>() {
			public Object call() {
				block.setAlive(false);
				return null;
			}
		});
		waitFor("the block gone", new Callable<Boolean>() {
			public Boolean call() {
				return manager.get(1) == null;
			}
		});
		click(guest, "Request world");
		waitFor("the block back", new Callable<Boolean>() {
			public Boolean call() {
				// A new object under the same id, so it came back from the world the master sent,
				// not from the old one.
				return manager.get(1) != null && manager.get(1) != block;
			}
		});
	}

	@Test
	public void c_killMasterMakesTheGuestMaster() throws Exception {
		// Pressed on the host, which is the master, so the host's node stops itself.
		click(host, "Kill master");
		waitFor("the lost master", shows(guest, "Lost connection to the master."));
		waitFor("the new master", shows(guest, "You became the master"));
		assertTrue(guestSimulation.isServer());
		// Stopping the master also drops the host screen's client.
		assertNull(field(host, "client"));
		rolls(KeyEvent.VK_D, 1);
	}

	@Test
	public void d_disconnectStopsTheScreen() throws Exception {
		click(guest, "Disconnect");
		waitFor("the screen stopped", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(guest, "client") == null;
			}
		});
		// The simulation stays paused without a client.
		assertTrue(guestSimulation.isPaused());
		// Without a client the buttons do nothing
		click(guest, "Disconnect");
		click(guest, "Kill master");
	}

	@Test
	public void e_nobodyListeningMeansNoConnection() throws Exception {
		GameScreen lonely = join("127.0.0.4", "127.0.0.3");
		waitFor("the failure", shows(lonely, "Could not connect to: 127.0.0.3"));
		TextButton exit = find(lonely, TextButton.class, "Exit");
		assertNotNull(exit);
		click(lonely, exit);
		// Exit returns to the menu at once, and menu() then clears the pumped screens.
		assertTrue(screen() instanceof MenuScreen);
		Running.menu();
	}
}
