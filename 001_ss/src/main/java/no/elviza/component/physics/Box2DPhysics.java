package no.elviza.component.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.Physics;
import no.elviza.component.Snapshot;
import no.elviza.component.UserData;
import no.elviza.libgdx.utils.Dimension;

/**
 * A Box2D body moves the entity on the x-y table; z is kept here, for subclasses that fall and
 * land. Snapshot: v3_0 position, v3_1 velocity, f_0 angle, d_0 dimension, data the body's data.
 */
public class Box2DPhysics extends Physics {

	protected Vector3 position = new Vector3();
	protected Vector3 velocity = new Vector3();
	protected float gravityZ;
	protected float angle;
	protected Dimension dimension;
	protected UserData userData;
	protected Body body;
	/** On a client: where the server, and between its snapshots the client's own steps, put it **/
	private Vector3 target = new Vector3();
	private boolean grounded;
	private float groundZ;

	public Box2DPhysics() {
	}

	public Box2DPhysics(UserData userData, Vector3 position, Dimension dimension) {
		this.userData = userData;
		this.position.set(position);
		this.dimension = dimension;
	}

	@Override
	public void load(World world, GameEntity entity) {
		userData.setEntity(entity);
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.valueOf((String) userData.get("BODY"));
		def.position.set(position.x, position.y);
		def.angle = angle;
		def.linearDamping = 2f;
		body = world.createBody(def);
		Shape shape;
		if ("circle".equals(userData.get("type"))) {
			shape = new CircleShape();
			shape.setRadius(dimension.getWidth() * 0.5f);
		} else {
			PolygonShape box = new PolygonShape();
			box.setAsBox(dimension.getWidth() * 0.5f, dimension.getHeight() * 0.5f);
			shape = box;
		}
		body.createFixture(shape, 1f);
		shape.dispose();
		body.setUserData(userData);
		body.setLinearVelocity(velocity.x, velocity.y);
		target.set(position);
	}

	@Override
	public void runServer(GameEntity entity, float delta) {
		Vector2 p = body.getPosition();
		Vector2 v = body.getLinearVelocity();
		position.set(p.x, p.y, position.z);
		velocity.set(v.x, v.y, velocity.z);
		angle = body.getAngle();
		// Off what it stood on once it sinks half its depth below it
		if (position.z < groundZ - dimension.getDepth() * 0.5f) {
			grounded = false;
		}
	}

	@Override
	public void runClient(GameEntity entity, float delta) {
		Vector2 p = body.getPosition();
		target.set(p.x, p.y, target.z);
		position.lerp(target, EntityManager.interpolate ? Math.min(1, delta / EntityManager.step) : 1);
		angle = body.getAngle();
	}

	@Override
	public void destroy(World world) {
		world.destroyBody(body);
	}

	@Override
	public boolean hasChanged() {
		return body.getType() != BodyDef.BodyType.StaticBody;
	}

	@Override
	protected void write(Snapshot snapshot) {
		snapshot.v3_0 = position.cpy();
		snapshot.v3_1 = velocity.cpy();
		snapshot.f_0 = angle;
		snapshot.d_0 = dimension;
		snapshot.data = userData;
	}

	@Override
	public void read(Snapshot snapshot) {
		target.set(snapshot.v3_0);
		velocity.set(snapshot.v3_1);
		angle = snapshot.f_0 == null ? 0 : snapshot.f_0;
		if (body == null) {
			position.set(target);
			dimension = snapshot.d_0;
			userData = snapshot.data;
		} else {
			body.setTransform(target.x, target.y, angle);
			body.setLinearVelocity(velocity.x, velocity.y);
		}
	}

	/**
	 * Stands on something whose top is at this height: falling stops and it may jump again.
	 */
	public void landed(float height) {
		position.z = height;
		velocity.z = 0;
		grounded = true;
		groundZ = height;
	}

	/**
	 * Leaves the ground upwards at this speed; nothing happens in the air.
	 */
	public void jump(float speed) {
		if (grounded) {
			grounded = false;
			velocity.z = speed;
		}
	}

	public void setGravityZ(float gravityZ) {
		this.gravityZ = gravityZ;
	}

	public Body getBody() {
		return body;
	}

	@Override
	public Vector3 getPosition() {
		return position;
	}

	@Override
	public Dimension getDimension() {
		return dimension;
	}

	@Override
	public float getAngle() {
		return angle;
	}
}
