/*
 * Owns one asset manager for UI and game assets. Calls go in order: build, then loadUI, then
 * initializeAssets once per frame until it returns true. Widget and region getters need the skin
 * and atlas that only initializeAssets fills in. Models and textures instead load on demand and
 * block until done.
 */
package no.elviza.libgdx.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Loads the UI atlas and skin, builds widgets from them, and loads the models and textures that
 * entities name.
 */
public class UIManager {

	/**
	 * Created when the class loads; build must still be called before any other method.
	 */
	private static UIManager INSTANCE = new UIManager();

	private AssetManager assets;
	private String atlasPath;
	private String skinPath;
	private TextureLoader.TextureParameter textureParameter;
	private TextureAtlas atlas;
	private Skin skin;

	public static UIManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Each call replaces the asset manager and clears the atlas and skin, so initializeAssets
	 * fetches them again from the new manager.
	 */
	public void build(String atlasPath, String skinPath, TextureLoader.TextureParameter textureParameter) {
		this.atlasPath = atlasPath;
		this.skinPath = skinPath;
		this.textureParameter = textureParameter;
		assets = new AssetManager();
		atlas = null;
		skin = null;
	}

	/**
	 * Queues the atlas and the skin. The skin is drawn at the same size whatever the height.
	 */
	public void loadUI(int height) {
		assets.load(atlasPath, TextureAtlas.class);
		// The skin takes its regions from the atlas at atlasPath.
		assets.load(skinPath, Skin.class, new SkinLoader.SkinParameter(atlasPath));
	}

	/**
	 * Goes on loading; true once everything queued has loaded.
	 */
	public boolean initializeAssets() {
		// Each call loads a little more; it returns true only once the queue is empty.
		if (!assets.update()) {
			return false;
		}
		// The atlas and skin are fetched once, the first time loading is complete.
		if (skin == null) {
			atlas = assets.get(atlasPath, TextureAtlas.class);
			skin = assets.get(skinPath, Skin.class);
		}
		return true;
	}

	public Model getModel(String fileName) {
		if (!assets.isLoaded(fileName, Model.class)) {
			assets.load(fileName, Model.class);
			// finishLoading waits for everything still queued, not only this model.
			assets.finishLoading();
		}
		return assets.get(fileName, Model.class);
	}

	public Texture getTexture(String fileName) {
		if (!assets.isLoaded(fileName, Texture.class)) {
			// The texture parameter given to build applies to every texture loaded here.
			assets.load(fileName, Texture.class, textureParameter);
			assets.finishLoading();
		}
		return assets.get(fileName, Texture.class);
	}

	public TextButton getTextButton(String text) {
		return new TextButton(text, skin);
	}

	/**
	 * The style is looked up by name in the skin.
	 */
	public Label getLabel(String style, String text) {
		return new Label(text, skin, style);
	}

	public Label getLabel(String text) {
		return new Label(text, skin);
	}

	public Button getButton(String style) {
		return new Button(skin, style);
	}

	public List getList(String[] items) {
		return new List(items, skin);
	}

	public TextField getTextField(String text) {
		return new TextField(text, skin);
	}

	public Drawable getDrawable(String name) {
		return skin.getDrawable(name);
	}

	public TextureRegion getRegion(String name) {
		// findRegion returns null when the atlas has no region of that name.
		return atlas.findRegion(name);
	}
}
