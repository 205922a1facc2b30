/*
 * Libgdx application that opens on a MenuScreen and builds the UI manager from a packed atlas and
 * skin. Each frame, render polls the UI manager's asset loading. Once loading reports done, it
 * marks the current screen loaded a single time before the base class renders.
 */
package no.elviza.ss.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;

import java.net.Inet4Address;

import no.elviza.libgdx.core.Application;
import no.elviza.libgdx.screen.Screen;
import no.elviza.libgdx.ui.UIManager;
import no.elviza.ss.screen.MenuScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSListener extends Application {

	private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
	
	/**
	 * Static, so the last constructor given an address sets it for every reader, and the no-arg
	 * constructor leaves it unchanged.
	 */
	public static Inet4Address address;
	
	public SSListener(Inet4Address address) {
		SSListener.address = address;
	}
	
	public SSListener() {}
	
	@Override
	public void render () {
		// Polled every frame; once assets are ready, a screen not yet loaded is marked loaded before
		// super.render draws it.
		if(UIManager.getInstance().initializeAssets() && !currentScreen.isLoaded()) {
			currentScreen.setLoaded();
			logger.info("Loaded assets.");
		}
		super.render();
	}

	/**
	 * The start screen of this application
	 */
	public Screen getStartScreen() {
		// A new MenuScreen is built on each call.
		return new MenuScreen(this);
	}

	public void initializeUIManager() {
		TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
		params.magFilter = Texture.TextureFilter.Linear;
		params.minFilter = Texture.TextureFilter.Linear;
		UIManager.getInstance().build("packed/ui.atlas", "skin/ui.json", params);
		// The current screen height is passed to loadUI.
		UIManager.getInstance().loadUI(Gdx.graphics.getHeight());
	}
	
}
