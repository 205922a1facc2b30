package no.elviza.libgdx.ui;

/**
 * A change between two layouts that can be played both ways.
 */
public interface Transition {

	public void forward();

	public void backward();
}
