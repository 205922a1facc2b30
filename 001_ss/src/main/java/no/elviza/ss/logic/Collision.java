package no.elviza.ss.logic;

import no.elviza.component.Physics;
import no.elviza.component.UserData;
import no.elviza.component.physics.Box2DPhysics;

/**
 * This class handles collision logic
 *
 */
public class Collision {
	
	public static boolean collides(UserData one, UserData two) {
		/* 
		 * Only entities with a Box2DPhysics component take part in the height check
		 */
		Physics p1 = one.getEntity().getExtends(Box2DPhysics.class);
		Physics p2 = two.getEntity().getExtends(Box2DPhysics.class);
		if(p1 != null && p2 != null) {
			float z1 = p1.getPosition().z;
			float z2 = p2.getPosition().z;
			float depth1 = z1 + p1.getDimension().getDepth();
			float depth2 = z2 + p2.getDimension().getDepth();
			// The z ranges are [z, z + depth], and touching edges count as apart. For example, z1
			// 0, depth 2 and z2 2 do not collide. Equal z always collides.
			return !((z1 < z2 && depth1 <= z2) || (z2 < z1 && depth2 <= z1));
		}
		// False when either entity lacks a Box2DPhysics component.
		return false;
	}
	
	public static boolean landedOn(UserData one, UserData two) {
		Box2DPhysics p1 = one.getEntity().getExtends(Box2DPhysics.class);
		Box2DPhysics p2 = two.getEntity().getExtends(Box2DPhysics.class);
		if(p1 != null && p2 != null) {
			float z1 = p1.getPosition().z;
			float z2 = p2.getPosition().z;
			float height1 = z1 + p1.getDimension().getDepth();
			float height2 = z2 + p2.getDimension().getDepth();
			
			//One entity lands when its bottom lies within the other's height range
			if(z1 > z2 && z1 < height2 && height1 - height2 > -p1.getDimension().getDepth()) {
				// For example, if the other spans 0..5 and this one 4..5, bottom 4 is inside and 5
				// - 5 > -1, so it lands at 5.
				p1.landed(height2);
				return true;
			} 
			// This is reached only if the first entity did not land; with equal z neither lands.
			if(z2 > z1 && z2 < height1 && height2 - height1 > -p2.getDimension().getDepth()) {
				p2.landed(height1);
				return true;
			} 
		}
		return false;
	}
}
