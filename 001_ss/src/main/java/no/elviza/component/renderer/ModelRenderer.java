/*
 * Draws an entity as a model instance placed, turned and scaled from the entity's Physics
 * component. load must run before draw, since draw uses the instance and diffuse attribute that
 * load creates. read only sets the texture, model and colour fields; a component rebuilt from a
 * snapshot gets its instance when it is loaded. The colour is copied into this component's own
 * Color, so a caller's Color can change without affecting it.
 */
package no.elviza.component.renderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

import no.elviza.component.Component;
import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.Physics;
import no.elviza.component.Snapshot;
import no.elviza.libgdx.utils.Dimension;
import no.elviza.libgdx.utils.ShaderManager;

/**
 * Draws a model, scaled to the entity's dimension, where its physics is. Snapshot: s_0 texture,
 * s_1 model, c_0 colour.
 */
public class ModelRenderer extends Component {

	private String texture;
	private String model;
	private Color color = new Color(Color.WHITE);
	private boolean follow;
	private ModelInstance instance;
	private ColorAttribute diffuse;

	public ModelRenderer() {
	}

	public ModelRenderer(String model) {
		this(null, model, Color.WHITE);
	}

	public ModelRenderer(String texture, String model, Color color) {
		this.texture = texture;
		this.model = model;
		this.color.set(color);
	}

	@Override
	public void load(World world, GameEntity entity) {
		// The asset loader loads the model at once if needed; the instance takes the first
		// material, so the model needs at least one.
		instance = new ModelInstance(EntityManager.getAssetLoader().getModel(model));
		Material material = instance.materials.get(0);
		if (texture != null) {
			material.set(TextureAttribute.createDiffuse(EntityManager.getAssetLoader().getTexture(texture)));
		}
		// Kept as a field so draw can change the colour each frame without rebuilding the
		// material.
		diffuse = ColorAttribute.createDiffuse(color);
		material.set(diffuse);
	}

	@Override
	public void draw(GameEntity entity) {
		// The entity must carry a Physics component, or getExtends returns null and this fails.
		Physics physics = entity.getExtends(Physics.class);
		Vector3 position = physics.getPosition();
		Dimension dimension = physics.getDimension();
		// The model is a unit cube around its origin; its bottom stands at z
		instance.transform.setToTranslation(position.x, position.y, position.z + dimension.getDepth() * 0.5f)
				.rotate(Vector3.Z, physics.getAngle() * MathUtils.radiansToDegrees)
				.scale(dimension.getWidth(), dimension.getHeight(), dimension.getDepth());
		// Copies the current colour in every frame, so a later setColor or read shows on the next
		// draw.
		diffuse.color.set(color);
		if (follow) {
			// Only moves the camera's target; the camera eases towards it on later updateCamera
			// calls.
			ShaderManager.getInstance().follow(position);
		}
		ModelBatch batch = ShaderManager.getInstance().getModelBatch();
		// Each model opens and closes its own batch with the shared camera and lights.
		batch.begin(ShaderManager.getInstance().getCamera());
		batch.render(instance, ShaderManager.getInstance().getEnvironment());
		batch.end();
	}

	@Override
	protected void write(Snapshot snapshot) {
		snapshot.s_0 = texture;
		snapshot.s_1 = model;
		snapshot.c_0 = color;
	}

	@Override
	public void read(Snapshot snapshot) {
		texture = snapshot.s_0;
		model = snapshot.s_1;
		color.set(snapshot.c_0);
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}
}
