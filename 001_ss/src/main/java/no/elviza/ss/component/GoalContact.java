/*
 * Whenever this contact reports a collision, it turns the ModelRenderer of the entity touched
 * green.
 */
package no.elviza.ss.component;

import com.badlogic.gdx.graphics.Color;

import no.elviza.component.Contact;
import no.elviza.component.GameEntity;
import no.elviza.component.renderer.ModelRenderer;

public class GoalContact extends Contact {

	@Override
	public void collidesWith(GameEntity with) {
		ModelRenderer r = with.getExtends(ModelRenderer.class);
		r.setColor(Color.GREEN);
	}

}
