/*
 * Adds height to Box2D's top-down world through one ContactListener. When a contact begins, each
 * entity's Contact component, if it has one, is told about the other entity. Before each solve,
 * Collision.landedOn may settle one body on the other, and then Collision.collides decides whether
 * Box2D resolves that contact at all. The entity and height data come from each body's UserData.
 */
package no.elviza.ss.logic;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.UserData;

/**
 * Box2D sees the table from above; these listeners add the height: bodies land on each other, and
 * only those that overlap in z collide.
 */
public class Box2DListeners {

	public static ContactListener getMasterListener(final EntityManager manager) {
		return new ContactListener() {

			@Override
			public void beginContact(Contact contact) {
				// Both entities are told, each with the other as argument, so the order of
				// fixtures A and B does not matter.
				GameEntity one = data(contact, true).getEntity();
				GameEntity two = data(contact, false).getEntity();
				tell(one, two);
				tell(two, one);
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
				UserData one = data(contact, true);
				UserData two = data(contact, false);
				// The landing runs before the check, so collides sees the height landedOn may just
				// have set.
				Collision.landedOn(one, two);
				// Box2D calls preSolve every step while the fixtures touch, so this decision is
				// made again on each step.
				contact.setEnabled(Collision.collides(one, two));
			}

			@Override
			public void endContact(Contact contact) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
		};
	}

	private static UserData data(Contact contact, boolean first) {
		// Every body in the world must carry a UserData, or this cast throws.
		return (UserData) (first ? contact.getFixtureA() : contact.getFixtureB()).getBody().getUserData();
	}

	private static void tell(GameEntity entity, GameEntity other) {
		no.elviza.component.Contact contact = entity.getExtends(no.elviza.component.Contact.class);
		if (contact != null) {
			contact.collidesWith(other);
		}
	}
}
