/*
 * Runs the in-game screen: each update steps the RenderedSimulation and the stage, reads
 * accelerometer tilt or the W/A/S/D/space keys, and passes movement plus the pending jump, ready
 * and full flags to a GameClient. Those flags are cleared only when transmitInput returns true.
 * render draws the simulation and the stage, and refreshes the debug labels about once a second.
 * Connection and game callbacks either open the centred dialog with buttons, or queue text that
 * update releases one message per interval into five sliding labels. loaded builds the tables,
 * labels and client that the callbacks and render's debug refresh rely on.
 */
package no.elviza.ss.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.orbekk.same.ConnectionState;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import no.elviza.component.EntityManager;
import no.elviza.libgdx.core.Application;
import no.elviza.libgdx.screen.Screen;
import no.elviza.libgdx.ui.UIManager;
import no.elviza.libgdx.utils.Stats;
import no.elviza.ss.core.Configuration;
import no.elviza.ss.logic.GameEventListener;
import no.elviza.ss.logic.RenderedSimulation;
import no.elviza.ss.network.ConnectionListener;
import no.elviza.ss.network.GameClient;
import no.elviza.ss.stats.Statistics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameScreen extends Screen implements InputProcessor,
		ConnectionListener, GameEventListener {
	/**
	 * Style name passed to uiManager.getLabel for every dialog and debug label on this screen.
	 */
	private static final String DIALOG = "dialog";
	private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
	private GameClient client;
	private UIManager uiManager = UIManager.getInstance();
	private Stage stage;

	private RenderedSimulation simulation;
	/**
	 * Set once in the constructor; when true, tilt replaces keyboard movement in update.
	 */
	private boolean accel;
	private boolean shouldTransmit = false;
	private Label lblHost;
	private Label lblFps;
	private Label lblTickrate;
	private Label lblCmdRate;
	private Label lblClLerp;
	private Label lblEntities;
	private Label lblExtrapolating;

	private Table ingameTable;
	private Table debugTable;
	/**
	 * Earliest time in milliseconds for the next debug label refresh; 0 makes the first render
	 * refresh at once.
	 */
	long nextUpdate = 0;
	long checkInterval = 0;

	/**
	 * One-shot flags set by touch, keys or buttons; they stay set until a transmit succeeds, so a
	 * skipped transmit does not lose the input.
	 */
	private boolean jump;
	private boolean ready;
	private boolean full;
	private String address;
	private Table dialog;
	/**
	 * lastAdd and interval pace the message feed to at most one queued message per 1000 ms.
	 */
	private long lastAdd;
	private long interval = 1000;
	/**
	 * Filled by becameMaster, lostConnection and serverMessage, and drained only by pollMessages
	 * from update.
	 */
	private Queue<String> msgQueue = new ConcurrentLinkedQueue<String>();
	/**
	 * Five labels reused round-robin; messagePointer indexes the one the next message will
	 * overwrite.
	 */
	private Array<Label> messages;
	/**
	 * Shared by the Cancel and Exit buttons: disconnects first if a client still exists, then
	 * returns to the menu.
	 */
	private ClickListener menu = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			if (client != null) {
				client.disconnect();
			}
			application.setScreen(new MenuScreen(application));
		}
	};
	private int messagePointer;
	/**
	 * Set when Join game is clicked, so later stableConnection calls do not reopen the join
	 * dialog.
	 */
	boolean hidden;

	/**
	 * With no address, loaded hosts a game instead of connecting.
	 */
	public GameScreen(Application listener) {
		this(listener, null);
	}

	public GameScreen(Application listener, String ipAddress) {
		super(listener);

		EntityManager.registerAssetLoader(UIManager.getInstance());

		stage = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
				false);
		// The stage receives each event first; only events it leaves unhandled reach this screen's
		// InputProcessor methods.
		Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));

		simulation = new RenderedSimulation(this);
		accel = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
		this.address = ipAddress;
	}

	public void update(float deltaTime) {
		simulation.update(deltaTime);
		stage.act();

		// Input is gathered and sent only while connected and unpaused; otherwise the flags keep
		// their pending values.
		if (client != null && !simulation.isPaused()) {
			float x = 0;
			float y = 0;

			if (accel) {
				// The device axes are swapped: accelerometer Y drives x, and negated accelerometer
				// X drives y.
				x = Gdx.input.getAccelerometerY();
				y = -Gdx.input.getAccelerometerX();
			} else {
				// Later checks override earlier ones: holding A and D together gives x = 2, and
				// holding W and S gives y = -2.
				if (Gdx.input.isKeyPressed(Input.Keys.A)) {
					x = -2;
				}
				if (Gdx.input.isKeyPressed(Input.Keys.W)) {
					y = 2;
				}
				if (Gdx.input.isKeyPressed(Input.Keys.D)) {
					x = 2;
				}
				if (Gdx.input.isKeyPressed(Input.Keys.S)) {
					y = -2;
				}
				if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
					jump = true;
				}
			}

			// Flags are reset only when transmitInput reports that it sent, so a press waits for
			// the next actual transmission.
			if (client.transmitInput(deltaTime, x, y, jump, ready, full)) {
				jump = false;
				ready = false;
				full = false;
			}
		}

		// With three messages queued, they appear about one second apart rather than all at once.
		if (msgQueue.size() > 0
				&& System.currentTimeMillis() - lastAdd > interval) {
			pollMessages();
			lastAdd = System.currentTimeMillis();
		}

	}

	@Override
	public void loaded() {
		// The dialog must exist before loadMessage below, and the debug labels before render
		// starts refreshing them.
		loadDebug();
		loadDialog();
		loadMessageSystem();

		client = new GameClient(simulation, this);
		if (address != null) {
			Label label = uiManager.getLabel(DIALOG, "Connecting to: "
					+ address);
			TextButton cancel = uiManager.getTextButton("Cancel");
			cancel.addListener(menu);
			loadMessage(label, cancel);

			// Posting the connect defers it, so the "Connecting to" dialog is set up and loaded
			// returns before connect runs.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					client.connect(address);
				}
			});
		} else {
			client.host();
		}
		simulation.setLoaded();
	}

	/**
	 * Builds a left column of control buttons at 20% of the stage width, and a hidden stats panel
	 * of 30% by 30% in the top-right corner.
	 */
	private void loadDebug() {
		ingameTable = new Table();
		ingameTable.defaults().pad(5).fillX();
		ingameTable.setSize(stage.getWidth() * .2f, stage.getHeight());
		ingameTable.setPosition(0, 0);

		final TextButton kill = uiManager.getTextButton("Kill master");
		final TextButton requestFull = uiManager.getTextButton("Request world");
		final TextButton disconnect = uiManager.getTextButton("Disconnect");
		final Button btnBox2DDebug = uiManager.getButton("checkbox");
		final Button interpolate = uiManager.getButton("checkbox");
		// Starts checked; clicking pushes the new checked state to the simulation.
		interpolate.setChecked(true);
		lblExtrapolating = uiManager.getLabel(DIALOG, "");

		ingameTable.add(kill).colspan(2).row();
		ingameTable.add(requestFull).colspan(2).row();
		ingameTable.add(disconnect).colspan(2).row();
		ingameTable.add(uiManager.getLabel(DIALOG, "Debug: ")).expandX().left();
		ingameTable.add(btnBox2DDebug).row();
		ingameTable.add(uiManager.getLabel(DIALOG, "Interpolate: ")).expandX()
				.left();
		ingameTable.add(interpolate).row();
		ingameTable.add(uiManager.getLabel(DIALOG, "Is extrapolating: "))
				.expandX().left();
		ingameTable.add(lblExtrapolating).row();

		// One listener serves every widget and tells them apart by getListenerActor identity.
		ClickListener btnListener = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Actor clicked = event.getListenerActor();
				if (clicked.equals(btnBox2DDebug)) {
					// The panel's visibility follows the debug state that toggleDebug returns.
					debugTable.setVisible(simulation.toggleDebug());
				} else if (clicked.equals(kill) && client != null) {
					client.killMaster();
				} else if (clicked.equals(ready)) {
					ready = true;
				} else if (clicked.equals(requestFull)) {
					full = true;
				} else if (clicked.equals(disconnect) && client != null) {
					client.disconnect();
				} else if (clicked.equals(interpolate)) {
					simulation.setInterpolate(interpolate.isChecked());
				}
			}
		};
		kill.addListener(btnListener);
		requestFull.addListener(btnListener);
		disconnect.addListener(btnListener);
		btnBox2DDebug.addListener(btnListener);
		interpolate.addListener(btnListener);

		debugTable = new Table();
		debugTable.setVisible(false);
		debugTable.defaults().left().expandX();
		debugTable.setBackground(uiManager.getDrawable("box1"));
		debugTable.setColor(new Color(1, 1, 1, 0.7f));
		debugTable.setSize(stage.getWidth() * 0.3f, stage.getHeight() * 0.3f);
		// Top-right placement: x = stage width minus panel width, y = stage height minus panel
		// height.
		debugTable.setPosition(stage.getWidth() - debugTable.getWidth(),
				stage.getHeight() - debugTable.getHeight());

		lblHost = uiManager.getLabel(DIALOG, "");
		lblFps = uiManager.getLabel(DIALOG, "");
		lblTickrate = uiManager.getLabel(DIALOG, "");
		lblCmdRate = uiManager.getLabel(DIALOG, "");
		lblClLerp = uiManager.getLabel(DIALOG, "");
		lblEntities = uiManager.getLabel(DIALOG, "");

		debugTable.add(uiManager.getLabel(DIALOG, "Master: ")).expandX().left();
		debugTable.add(lblHost);
		debugTable.row();
		debugTable.add(uiManager.getLabel(DIALOG, "Fps: ")).expandX().left();
		debugTable.add(lblFps);
		debugTable.row();
		debugTable.add(uiManager.getLabel(DIALOG, "Tickrate: ")).expandX()
				.left();
		debugTable.add(lblTickrate);
		debugTable.row();
		debugTable.add(uiManager.getLabel(DIALOG, "Cmdrate: ")).expandX()
				.left();
		debugTable.add(lblCmdRate);
		debugTable.row();
		debugTable.add(uiManager.getLabel(DIALOG, "ClInterpol: ")).expandX()
				.left();
		debugTable.add(lblClLerp);
		debugTable.row();
		debugTable.add(uiManager.getLabel(DIALOG, "Entities: ")).expandX()
				.left();
		debugTable.add(lblEntities);
		debugTable.row();

		stage.addActor(ingameTable);
		stage.addActor(debugTable);

		nextUpdate = 0;
	}

	/**
	 * Half-size hidden panel centred on the stage; on an 800x480 stage it is 400x240 at (200,
	 * 120).
	 */
	private void loadDialog() {
		dialog = new Table();
		dialog.setSize(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f);
		dialog.setPosition(stage.getWidth() * 0.5f - dialog.getWidth() * 0.5f,
				stage.getHeight() * 0.5f - dialog.getHeight() * 0.5f);
		dialog.setVisible(false);

		dialog.setBackground(uiManager.getDrawable("box1"));
		dialog.defaults().expandX().fillX().pad(10);

		stage.addActor(dialog);
	}

	/**
	 * Five empty labels are added to the stage once and reused by pollMessages.
	 */
	private void loadMessageSystem() {
		messages = new Array<Label>();
		for (int i = 0; i < 5; i++) {
			Label l = uiManager.getLabel("");
			messages.add(l);
			stage.addActor(l);
		}
	}

	/**
	 * Draws first, then updates labels; stats labels refresh at most once per 1000 ms, while the
	 * extrapolation label updates every frame.
	 */
	public void render(float deltaTime) {
		simulation.render(deltaTime);
		stage.draw();

		long now = System.currentTimeMillis();

		if (simulation != null && lblExtrapolating != null) {
			lblExtrapolating.setText(String.valueOf(simulation
					.isExtrapolating()));
		}

		if (client != null && now >= nextUpdate) {
			lblFps.setText(Gdx.graphics.getFramesPerSecond() + "");
			lblHost.setText(client.getHost() + "");
			lblTickrate.setText(Stats.get("ticks").getTemp(1) + "");
			lblCmdRate.setText(client.getCommandRate(1) + " cmd/s");
			// The argument 1 is passed as-is, as with the tick and command rate calls above.
			lblClLerp.setText(simulation.getInterpolation(1) + " updates/s");
			lblEntities.setText(simulation.getEntities() + "");
			nextUpdate = now + 1000;
		}

		if (client != null && now >= checkInterval) {
			checkInterval = now + Configuration.MASTER_CHECK;
		}

		Statistics.getInstance().update(deltaTime);
	}

	@Override
	public void pause() {
		if (client != null) {
			logger.info("Destroyed client.");
			client = null;
		}
		Statistics.getInstance().clientAdded();
	}

	@Override
	public void resume() {
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Any touch that reaches here requests a jump; returning false leaves the event
		// unconsumed.
		jump = true;
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Takes one queued message, drops the label from the top edge into view over 0.5 s, holds it 5
	 * s, then fades it over 1 s.
	 */
	private void pollMessages() {
		String message = msgQueue.poll();

		if (message != null) {
			Label l = messages.get(messagePointer);
			l.setText(message);
			l.setHeight(l.getTextBounds().height);
			l.setPosition(0, stage.getHeight());

			MoveByAction a = Actions.moveBy(0, -l.getHeight() - 1, 0.5f);
			l.addAction(Actions.sequence(Actions.fadeIn(0), a,
					Actions.delay(5, Actions.fadeOut(1))));

			// Push the other message labels down to make room for the new one
			for (int i = 0; i < 4; i++) {
				// Four steps with wrap-around visit every other label once and leave the pointer
				// one behind where it started. Starting at 0, messages use labels 0, 4, 3, 2, 1,
				// so each new message overwrites the oldest label.
				messagePointer++;
				if (messagePointer == 5) {
					messagePointer = 0;
				}
				messages.get(messagePointer).addAction(
						Actions.moveBy(0, -l.getHeight() - 1, 0.5f));
			}
		}
	}

	@Override
	public void becameMaster() {
		logger.info("This client became master");
		msgQueue.add("You became the master");
	}

	@Override
	public void lostConnection() {
		logger.info("Lost connection");
		msgQueue.add("Lost connection to the master.");
	}

	@Override
	public void connectionStateChanged(ConnectionState state) {
		// Shows the state name until render's next stats refresh overwrites lblHost with
		// client.getHost().
		lblHost.setText(state.name());
	}

	@Override
	public void stableConnection() {
		logger.info("Game ready, join");
		// Returns early once the player has joined, so the join dialog is shown at most until Join
		// game is clicked.
		if (hidden) {
			return;
		}
		Label label = uiManager
				.getLabel(
						DIALOG,
						"Connected to master! Ready to join game.\n\n"
								+ "Controls: \nTilt the phone to roll in that direction\n"
								+ "Jump by touching the screen.");
		TextButton joinGame = uiManager.getTextButton("Join game");
		joinGame.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// ready is sent on the next successful transmit; hidden blocks the dialog from
				// reappearing.
				ready = true;
				hidden = true;
			}
		});
		loadMessage(label, joinGame);
	}

	@Override
	public void noConnection(String ip) {
		logger.info("Could not connect to={}", ip);
		TextButton exit = uiManager.getTextButton("Exit");
		exit.addListener(menu);
		Label label = uiManager.getLabel(DIALOG, "Could not connect to: " + ip);
		loadMessage(label, exit);
	}

	@Override
	public void disconnected() {
		// Stops input transmission and the stats refresh; the dialog is left as it is.
		client = null;
	}

	@Override
	public void youDied() {
		TextButton exit = uiManager.getTextButton("Exit");
		exit.addListener(menu);
		TextButton respawn = uiManager.getTextButton("Respawn");
		respawn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Requests a respawn on the next successful transmit, the same way as joining.
				ready = true;
			}
		});
		Label label = uiManager.getLabel(DIALOG,
				"Your marble got destroyed. Respawn or quit!");
		loadMessage(label, respawn, exit);

	}

	/**
	 * Replaces the dialog's content with each actor on its own row; a trailing expanding row takes
	 * the leftover height.
	 */
	private void loadMessage(Actor... actors) {
		dialog.clear();
		for (int i = 0; i < actors.length; i++) {
			dialog.add(actors[i]).row();
		}
		dialog.row().expand();
		dialog.setVisible(true);
	}

	@Override
	public void serverMessage(String message) {
		msgQueue.add(message);
	}

	@Override
	public void recievedEntity() {
		// Hides whatever dialog is open, including the connecting and join prompts.
		dialog.setVisible(false);
	}
}
