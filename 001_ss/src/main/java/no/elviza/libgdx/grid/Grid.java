package no.elviza.libgdx.grid;

/**
 * A grid of columns by rows square cells on the x-y plane, centred on the origin.
 */
public class Grid {

	private int columns;
	private int rows;
	private float cellSize;

	public Grid(int columns, int rows, float cellSize) {
		this.columns = columns;
		this.rows = rows;
		this.cellSize = cellSize;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public float getCellSize() {
		return cellSize;
	}
}
