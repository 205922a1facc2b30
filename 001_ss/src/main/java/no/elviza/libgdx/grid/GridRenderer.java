package no.elviza.libgdx.grid;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Draws a grid's lines at z 0.
 */
public class GridRenderer {

	private Camera camera;
	private ShapeRenderer shapes = new ShapeRenderer();

	public GridRenderer(Camera camera) {
		this.camera = camera;
	}

	/**
	 * With centered the grid's middle lies on the origin, else its lower left corner does.
	 */
	public void renderGrid(Grid grid, Color color, boolean centered) {
		float size = grid.getCellSize();
		float width = grid.getColumns() * size;
		float height = grid.getRows() * size;
		float x0 = centered ? -width * 0.5f : 0;
		float y0 = centered ? -height * 0.5f : 0;
		shapes.setProjectionMatrix(camera.combined);
		shapes.setColor(color);
		shapes.begin(ShapeRenderer.ShapeType.Line);
		for (int i = 0; i <= grid.getColumns(); i++) {
			shapes.line(x0 + i * size, y0, 0, x0 + i * size, y0 + height, 0);
		}
		for (int i = 0; i <= grid.getRows(); i++) {
			shapes.line(x0, y0 + i * size, 0, x0 + width, y0 + i * size, 0);
		}
		shapes.end();
	}
}
