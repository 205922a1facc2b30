package no.elviza.libgdx.utils;

/**
 * Size of an entity: width along x, height along y and depth along z.
 */
public class Dimension {

	private float width;
	private float height;
	private float depth;

	private Dimension() {
	}

	public Dimension(float size) {
		this(size, size, size);
	}

	public Dimension(float width, float height, float depth) {
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getDepth() {
		return depth;
	}
}
