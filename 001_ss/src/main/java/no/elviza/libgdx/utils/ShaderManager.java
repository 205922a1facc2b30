package no.elviza.libgdx.utils;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * The one camera, looking down on the x-y table with z up, and the batches and lights that
 * entities are drawn with.
 */
public class ShaderManager {

	private static ShaderManager INSTANCE = new ShaderManager();

	private PerspectiveCamera camera;
	private ModelBatch modelBatch;
	private SpriteBatch spriteBatch;
	private Environment environment;
	private float distance;
	private Vector3 target = new Vector3();
	private Vector3 wanted = new Vector3();

	public static ShaderManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The camera stands distance above the table and sees viewHeight units of it from top to
	 * bottom.
	 */
	public void load(float aspect, int viewWidth, int viewHeight, int distance, float far) {
		float fieldOfView = 2 * MathUtils.atan2(viewHeight * 0.5f, distance) * MathUtils.radiansToDegrees;
		camera = new PerspectiveCamera(fieldOfView, viewWidth * aspect, viewHeight);
		camera.near = 1f;
		camera.far = far;
		this.distance = distance;
		// Slightly tilted: the camera stands a third of its distance south of what it looks at.
		camera.direction.set(0, distance / 3f, -distance).nor();
		target.set(0, 0, 0);
		place(1);
		if (modelBatch == null) {
			modelBatch = new ModelBatch();
			spriteBatch = new SpriteBatch();
			environment = new Environment();
			environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.5f, 0.5f, 0.5f, 1f));
			environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -0.5f, 0.5f, -1f));
		}
	}

	public PerspectiveCamera getCamera() {
		return camera;
	}

	/**
	 * The camera moves towards this point from the next update on.
	 */
	public void follow(Vector3 position) {
		target.set(position);
	}

	public void updateCamera(float delta) {
		place(Math.min(1, delta * 5));
	}

	private void place(float alpha) {
		wanted.set(target.x, target.y - distance / 3f, target.z + distance);
		camera.position.lerp(wanted, alpha);
		camera.update();
	}

	public ModelBatch getModelBatch() {
		return modelBatch;
	}

	public SpriteBatch getSpriteBatch() {
		return spriteBatch;
	}

	public Environment getEnvironment() {
		return environment;
	}
}
