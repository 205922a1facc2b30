package no.elviza.libgdx.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;

import no.elviza.libgdx.screen.Screen;

/**
 * Shows one screen at a time: every frame the current screen is updated, then rendered.
 */
public abstract class Application implements ApplicationListener {

	protected Screen currentScreen;

	@Override
	public void create() {
		initializeUIManager();
		setScreen(getStartScreen());
	}

	public void setScreen(Screen screen) {
		currentScreen = screen;
	}

	/**
	 * The start screen of this application
	 */
	public abstract Screen getStartScreen();

	/**
	 * Queues the assets the screens build their UI from.
	 */
	public abstract void initializeUIManager();

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		float delta = Gdx.graphics.getDeltaTime();
		currentScreen.update(delta);
		currentScreen.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		currentScreen.resize(width, height);
	}

	@Override
	public void pause() {
		currentScreen.pause();
	}

	@Override
	public void resume() {
		currentScreen.resume();
	}

	@Override
	public void dispose() {
		currentScreen.dispose();
	}
}
