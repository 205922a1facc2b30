/*
 * Draws a text label above an entity. The top of the entity is projected from world to window
 * coordinates, and the label is then drawn in pixel space, centred on that point. load must run
 * before draw, as draw uses the label that load builds from the skin.
 */
package no.elviza.component.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import no.elviza.component.Component;
import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.Physics;
import no.elviza.component.Snapshot;
import no.elviza.libgdx.utils.ShaderManager;

/**
 * Draws a text over the top of its entity. Snapshot: s_0 the text.
 */
public class TextRenderer extends Component {

	private String text;
	private Label label;
	private Vector3 screen = new Vector3();

	public TextRenderer() {
	}

	public TextRenderer(String text) {
		this.text = text;
	}

	@Override
	public void load(World world, GameEntity entity) {
		// Uses the skin's default label style, so the skin must be loaded first; pack sizes the
		// label to its text, which the centring needs.
		label = EntityManager.getAssetLoader().getLabel(text);
		label.pack();
	}

	@Override
	public void draw(GameEntity entity) {
		Physics physics = entity.getExtends(Physics.class);
		screen.set(physics.getPosition());
		// The position's z is the entity's bottom, so adding the depth gives its top.
		screen.z += physics.getDimension().getDepth();
		ShaderManager.getInstance().getCamera().project(screen);
		// Centres horizontally: a label 40 wide at a projected x of 300 starts at 280.
		label.setPosition(screen.x - label.getWidth() * 0.5f, screen.y);
		SpriteBatch batch = ShaderManager.getInstance().getSpriteBatch();
		// The projection is reset to window pixels because project gives window coordinates.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		batch.begin();
		label.draw(batch, 1);
		batch.end();
	}

	@Override
	protected void write(Snapshot snapshot) {
		snapshot.s_0 = text;
	}

	@Override
	public void read(Snapshot snapshot) {
		text = snapshot.s_0;
	}
}
