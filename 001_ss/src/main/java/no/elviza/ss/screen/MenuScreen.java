/*
 * Shows the start menu: a centred column with a title and Host/Join buttons, plus a connect panel
 * parked off-screen to the right with an address list, an editable field and Connect/Cancel
 * buttons. Join slides the menu out to the left and the panel in through a Transition; Cancel
 * reverses this. Host or Connect replaces this screen with a GameScreen, which hosts or connects
 * to the field's text, then disposes this stage. loaded builds the tables and the transition that
 * the click handlers use.
 */
package no.elviza.ss.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import no.elviza.libgdx.core.Application;
import no.elviza.libgdx.screen.Screen;
import no.elviza.libgdx.ui.Transition;
import no.elviza.libgdx.ui.UIManager;

public class MenuScreen extends Screen {

	private Stage stage;
	private UIManager ui;
	private TextField inputIp;
	private Table menu;
	private Table connect;
	/**
	 * Duration in seconds of both slide animations.
	 */
	private float transitionTime = 0.5f;
	private Transition joinTransition;
	/**
	 * Choices offered in the list; selecting one copies it into the address field.
	 */
	private String[] addresses = { "203.0.113.10", "203.0.113.20" };

	public MenuScreen(Application listener) {
		super(listener);

		stage = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
				true);
		// This stage is the only input processor until a GameScreen installs its own.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void loaded() {
		ui = UIManager.getInstance();

		loadMenu();
		loadConnect();
		loadTransitions();
	}

	private void loadMenu() {
		menu = new Table();
		final TextButton host = ui.getTextButton("Host game");
		final TextButton join = ui.getTextButton("Join game");
		ClickListener listener = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (event.getListenerActor().equals(host)) {
					// A GameScreen built without an address hosts; its constructor has already
					// replaced the input processor before this stage is disposed.
					application.setScreen(new GameScreen(application));
					stage.dispose();
				} else if (event.getListenerActor().equals(join)) {
					joinTransition.forward();
				}
			}
		};
		host.addListener(listener);
		join.addListener(listener);

		Label label = ui.getLabel("title", "Marble battle!");

		menu.setSize(stage.getWidth() * 0.5f, stage.getHeight());
		menu.setPosition(stage.getWidth() * 0.5f - menu.getWidth() * 0.5f, 0);

		menu.defaults().expandX().fillX().pad(5);
		menu.add(label).fillX().expandX().row();
		menu.add(host).row();
		menu.add(join).row();
		stage.addActor(menu);
	}

	private void loadConnect() {
		connect = new Table();

		connect.setBackground(ui.getDrawable("box1"));
		connect.setSize(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f);
		// Starts just past the right edge. With a 480-high stage, the 240-high panel sits at y =
		// 120, which centres it vertically.
		connect.setPosition(stage.getWidth(), connect.getHeight() * 0.5f);

		connect.defaults().fillX().expandX().pad(10);
		connect.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));

		final TextButton join = ui.getTextButton("Connect");
		final TextButton cancel = ui.getTextButton("Cancel");
		ClickListener listener = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (event.getListenerActor().equals(join)) {
					application.setScreen(new GameScreen(application, inputIp
							.getText()));
					stage.dispose();
				} else if (event.getListenerActor().equals(cancel)) {
					joinTransition.backward();
				}
			}
		};
		join.addListener(listener);
		cancel.addListener(listener);

		final List list = ui.getList(addresses);
		list.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				inputIp.setText(list.getSelection());
			}
		});

		// The field starts with the list's current selection; the listener above updates it on
		// later changes.
		inputIp = ui.getTextField(list.getSelection());

		connect.add(list);
		connect.row();
		// Spans two columns so the field covers both the Connect and Cancel cells below.
		connect.add(inputIp).colspan(2).expand();
		connect.row();
		connect.add(join);
		connect.add(cancel);

		stage.addActor(connect);
	}

	private void loadTransitions() {
		// forward moves the menu to x = -menu width, fully off the left, and centres the panel;
		// backward restores both. Both use swing interpolation.
		joinTransition = new Transition() {
			private Interpolation ipol = Interpolation.swing;

			@Override
			public void forward() {
				menu.addAction(Actions.moveTo(-menu.getWidth(), 0,
						transitionTime, ipol));
				connect.addAction(Actions.moveTo(
						stage.getWidth() * 0.5f - connect.getWidth() * 0.5f,
						connect.getHeight() * 0.5f, transitionTime, ipol));
			}

			@Override
			public void backward() {
				menu.addAction(Actions.moveTo(
						stage.getWidth() * 0.5f - menu.getWidth() * 0.5f, 0,
						transitionTime, ipol));
				connect.addAction(Actions.moveTo(stage.getWidth(),
						connect.getHeight() * 0.5f, transitionTime, ipol));
			}
		};
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void render(float delta) {
		// Drawing before act means actions advanced this frame appear on the next frame.
		stage.draw();
		stage.act();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

}
