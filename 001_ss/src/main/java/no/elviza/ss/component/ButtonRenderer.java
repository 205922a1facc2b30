/*
 * Keeps a scene2d TextButton's size, rotation origin and position matched to a Physics component's
 * dimension and position, updated on each call to draw.
 */
package no.elviza.ss.component;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import no.elviza.component.Physics;
import no.elviza.libgdx.utils.Dimension;

public class ButtonRenderer {

	
	private TextButton button;
	private Physics physics;
	
	public ButtonRenderer(TextButton button, Physics physics) {
		this.button = button;
		this.physics = physics;
	}
	
	public void draw(Camera camera) {
		physics.getAngle();
		Vector3 pos = physics.getPosition();
		Dimension dim = physics.getDimension();
		button.setSize(dim.getWidth(), dim.getHeight());
		// The origin is the button's centre, so scene2d rotates and scales it about its middle.
		button.setOrigin(dim.getWidth()*0.5f, dim.getHeight()*0.5f);
		// The physics position is the centre, so half the size is subtracted: pos (10,4) with a
		// 2x1 dimension puts the corner at (9,3.5).
		button.setPosition(pos.x - dim.getWidth()*0.5f, pos.y - dim.getHeight()*0.5f);
	}
}
