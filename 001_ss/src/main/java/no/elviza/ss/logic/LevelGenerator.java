/*
 * Builds the game world inside an EntityManager. createControlledEntity gives each owner string
 * one marble entity, and it reuses an existing marble rather than adding a second.
 * loadLevel(manager, json) parses an embedded list of full entity snapshots into entities. It then
 * calls loadLevel(manager), which adds a hard-coded floor and four walls, so both sets end up in
 * the same manager. The two static DataPairs are handed to every marble's UserData.
 */
package no.elviza.ss.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import no.elviza.component.Component;
import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.GameEntity.EntitySnapshot;
import no.elviza.component.UserData;
import no.elviza.component.UserData.DataPair;
import no.elviza.component.contact.StandardContact;
import no.elviza.component.input.StandardInput;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.component.renderer.ModelRenderer;
import no.elviza.component.renderer.TextRenderer;
import no.elviza.libgdx.utils.Dimension;
import no.elviza.ss.component.MarblePhysics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelGenerator {
	
	/**
	 * Our logger
	 */
	private static Logger logger = LoggerFactory.getLogger(LevelGenerator.class);

	/**
	 * The same DataPair instance goes into every marble, marking its body as dynamic.
	 */
	private static DataPair marbleBody = new DataPair("BODY", BodyDef.BodyType.DynamicBody.toString());
	private static DataPair marbleType = new DataPair("type", "circle");
	
	/**
	 * This method creates a controlled entity if necessary, if not it will look for an existing entity
	 * @return returns a new controlled entity or an already controlled entity
	 */
	public static GameEntity createControlledEntity(EntityManager manager, String loc, String nick) {
		// The lookup runs first, so calling again with the same loc returns the earlier marble
		// instead of adding a duplicate.
		GameEntity entity = findEntity(manager, loc);
		if(entity != null) {
			return entity;
		}
		ModelRenderer r = new ModelRenderer("jatteplanet.obj");
		TextRenderer text = new TextRenderer(nick);
		MarblePhysics p = new MarblePhysics(new UserData(marbleBody, marbleType));
		// Each colour channel is drawn from 0.3 up to 1, so no marble comes out near black; alpha
		// is fully opaque.
		r.setColor(new Color(MathUtils.random(0.3f, 1f), MathUtils.random(0.3f, 1f), MathUtils.random(0.3f, 1f), 1f));
		entity = new GameEntity();
		// A marble carries a model, a nickname label, marble physics, input and contact handling.
		entity.attachComponents(new Component[]{r, text, p, new StandardInput(), new StandardContact()});
		// The owner is what findEntity matches against later.
		entity.setOwner(loc);
		// The entity is added before returning, so the next lookup for this loc finds it.
		manager.addEntity(entity);
		logger.info("Created new entity={}", entity);
		return entity;
	}
	
	
	/**
	 * Finds an entity matching to the specified owner
	 */
	private static GameEntity findEntity(EntityManager manager, String loc) {
		// This walks every key in the manager's entity map and returns the first entity whose
		// owner equals loc, so the map's iteration order decides which one wins if several share
		// an owner.
		for(Integer i : manager.getEntities().keys()) {
			GameEntity entity = manager.get(i);
			// Entities with no owner are skipped, such as the level pieces, which are built
			// without setOwner.
			if(entity.getOwner() != null) {
				if(entity.getOwner().equals(loc)) {
					logger.info("Found entity, returns={}", entity);
					return entity;
				}	
			}
		}
		// A null result tells createControlledEntity to build a new marble.
		return null;
	}
	
	/**
	 * Holder for Json parsing; the field name must match the fullSnapshot key in the level string.
	 */
	public static class Level {
		Array<EntitySnapshot> fullSnapshot;
	}
	
	/**
	 * Parse json level and generate level
	 */
	public static void loadLevel(EntityManager manager, Json json) {
		Level level = null;
		boolean useJson = true;
		if(useJson) {
			// Each snapshot is marked full and lists two components. One has id 3 with a
			// StaticBody rect body; the other has id 2 and names ground_normal.png and
			// beveled_box.obj.
			String jsonLevel = "{fullSnapshot:[{cps:[{v3_0:{x:13.669058,y:12.892418},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:13.0,width:17.0,height:5.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:-5.6435733,y:12.891467},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:7.0,width:14.0,height:5.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:48.719933,y:3.4198678},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:3.0,width:18.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:1.0,g:0.47058824,r:0.4862745},id:2}],full:true},{cps:[{v3_0:{x:39.86759,y:-18.020313},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:4.0,width:11.0,height:11.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:31.009228,y:12.771519},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:3.0,width:18.0,height:5.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:1.0,g:0.47058824,r:0.4862745},id:2}],full:true},{cps:[{v3_0:{x:49.86085,y:-10.665939},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:3.0,width:18.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:1.0,g:0.47058824,r:0.4862745},id:2}],full:true},{cps:[{v3_0:{x:-10.251802,y:6.8862743},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:3.0,width:5.0,height:5.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:-10.147422,y:-3.6169355},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:3.0,width:5.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:-10.255389,y:-16.929747},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:12.0,width:5.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:4.712059,y:-21.642487},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{value:1.5882496},id:3,d_0:{depth:12.0,width:5.0,height:27.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:15.800272,y:-28.54082},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:12.0,width:5.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:24.28327,y:-32.671196},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{value:1.5882496},id:3,d_0:{depth:12.0,width:5.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:34.12174,y:-24.026093},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:8.0,width:11.0,height:11.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:34.121216,y:-32.464287},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:10.0,width:11.0,height:11.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:0.5529412,g:1.0,r:0.56078434},id:2}],full:true},{cps:[{v3_0:{x:31.39787,y:3.5241685},data:{store:{BODY:{class:java.lang.String,value:StaticBody},type:{class:java.lang.String,value:rect}}},v3_2:{},v3_1:{},f_0:{},id:3,d_0:{depth:3.0,width:18.0,height:14.0}},{s_0:overlay/ground_normal.png,s_1:beveled_box.obj,v3_0:{},c_0:{a:1.0,b:1.0,g:0.47058824,r:0.4862745},id:2}],full:true}]}";
			// Libgdx Json fills Level.fullSnapshot from the string.
			level = json.fromJson(Level.class, jsonLevel);
			for(int i = 0; i < level.fullSnapshot.size; i++) {
				// Each snapshot becomes its own GameEntity, added in list order.
				manager.addEntity(new GameEntity(level.fullSnapshot.get(i)));
			}
			// The hard-coded floor and walls are added on top of the parsed pieces.
			loadLevel(manager);
			return;
		}
		loadLevel(manager);
	}

	public static void loadLevel(EntityManager manager) {
		//A floor for the marbles
		ModelRenderer renderer = new ModelRenderer("overlay/ground_normal.png", "beveled_box.obj", new Color(0.1f, 0.9f, 0.9f, 1f));
		// These two DataPairs are shared by the floor and all four walls, so every one of them is
		// a static rect body.
		DataPair bodyType = new DataPair("BODY", BodyDef.BodyType.StaticBody.toString());
		DataPair shapeType = new DataPair("type", "rect");
		// The floor is centred on the origin at z -5; marbles spawn at z 25 and fall onto it.
		Box2DPhysics physics = new Box2DPhysics(new UserData(bodyType, shapeType), new Vector3(0, 0, -5), new Dimension(20, 20, 2));
		// Only the floor gets a StandardContact; the walls are built without one.
		manager.addEntity(new GameEntity(physics, renderer, new StandardContact()));
		
		//Left wall
		ModelRenderer leftRenderer = new ModelRenderer("overlay/ground_normal.png", "beveled_box.obj", new Color(0.2f, 0.9f, 0.1f, 1f));
		// Each wall sits 10 units from the origin, matching half of the floor's 20 extent, and
		// uses the same z -5.
		Box2DPhysics leftPhysics = new Box2DPhysics(new UserData(bodyType, shapeType), new Vector3(-10, 0, -5), new Dimension(2, 20, 4));
		manager.addEntities(new GameEntity(leftRenderer, leftPhysics));
		
		//right wall
		ModelRenderer rightRenderer = new ModelRenderer("overlay/ground_normal.png", "beveled_box.obj", new Color(0.2f, 0.9f, 0.1f, 1f));
		// This wall mirrors the left wall at x 10.
		Box2DPhysics rightPhysics = new Box2DPhysics(new UserData(bodyType, shapeType), new Vector3(10, 0, -5), new Dimension(2, 20, 4));
		manager.addEntities(new GameEntity(rightRenderer, rightPhysics));
		
		//bottom wall
		ModelRenderer bottomRenderer = new ModelRenderer("overlay/ground_normal.png", "beveled_box.obj", new Color(0.2f, 0.9f, 0.1f, 1f));
		// The bottom and top walls swap the first two dimension values, so they run along the
		// other axis.
		Box2DPhysics bottomPhysics = new Box2DPhysics(new UserData(bodyType, shapeType), new Vector3(0, -10, -5), new Dimension(20, 2,4));
		manager.addEntities(new GameEntity(bottomRenderer, bottomPhysics));
		
		//top wall
		ModelRenderer topRenderer = new ModelRenderer("overlay/ground_normal.png", "beveled_box.obj", new Color(0.2f, 0.9f, 0.1f, 1f));
		// This wall mirrors the bottom wall at y 10.
		Box2DPhysics topPhysics = new Box2DPhysics(new UserData(bodyType, shapeType), new Vector3(0, 10, -5), new Dimension(20, 2,4));
		manager.addEntities(new GameEntity(topRenderer, topPhysics));
	}

}
