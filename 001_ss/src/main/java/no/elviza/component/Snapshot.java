package no.elviza.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import no.elviza.libgdx.utils.Dimension;

/**
 * The state of one component. Each component type decides what its numbered slots hold.
 */
public class Snapshot {

	/** Registered id of the component type **/
	public int id;
	public Vector3 v3_0;
	public Vector3 v3_1;
	public Vector3 v3_2;
	public Float f_0;
	public Dimension d_0;
	public String s_0;
	public String s_1;
	public Color c_0;
	public UserData data;
}
