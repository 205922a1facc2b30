package no.elviza.component.contact;

import no.elviza.component.Contact;
import no.elviza.component.GameEntity;

/**
 * A contact that changes nothing; the bodies just collide.
 */
public class StandardContact extends Contact {

	@Override
	public void collidesWith(GameEntity with) {
	}
}
