package no.elviza.libgdx.screen;

import no.elviza.libgdx.core.Application;

/**
 * A screen of an {@link Application}. It builds its UI in loaded(), once the assets are there.
 */
public abstract class Screen {

	protected Application application;
	private boolean loaded;

	public Screen(Application application) {
		this.application = application;
	}

	/**
	 * Runs loaded() the first time it is called for this screen.
	 */
	public void setLoaded() {
		if (!loaded) {
			loaded = true;
			loaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public abstract void loaded();

	public abstract void update(float delta);

	public abstract void render(float delta);

	public abstract void pause();

	public abstract void resume();

	public void resize(int width, int height) {
	}

	public void dispose() {
	}
}
