/*
 * Binds a nickname to the game entity it steers, and turns each PlayerInput sample into force and
 * jump calls on that entity's Input extension, dropping the entity once it dies.
 */
package no.elviza.ss.model;

import no.elviza.component.GameEntity;
import no.elviza.component.Input;

public class Player {

	private String nick;
	private int id;
	private GameEntity controls;
	private Input control;

	public Player(String nick){
		this(nick, null);
	}

	public Player(String nick, GameEntity controls){
		this.controls = controls;
		this.nick = nick;
	}

	@Override
	public String toString(){
		return new StringBuilder("Player: controls:").append(controls).toString();
	}

	public void runInput(PlayerInput input){
		if(input == null || controls == null)
			return;

		// A dead entity is released here, so isReady turns false and later inputs are ignored.
		if(!controls.isAlive()){
			controls = null;
			return;
		}

		//Local and multiplayer
		if(control == null){
			control = controls.getExtends(Input.class);
		}
		// Acceleration is scaled by 25 on both axes: acclX 0.4 gives a horizontal force of 10.
		control.addForce(controls, input.acclX*25, input.acclY*25);
		if(input.jump){
			control.doJump(controls);
		}
	}

	public boolean isReady(){
		if(controls != null){
			return true;
		}
		return false;
	}

	public GameEntity getControls() {
		return controls;
	}

	public void setControls(GameEntity controls) {
		this.controls = controls;
	}

	public String getNick() {
		return nick;
	}
}
