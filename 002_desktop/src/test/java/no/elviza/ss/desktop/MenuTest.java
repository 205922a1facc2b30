/*
 * Checks the start of the game: the window size and title, the menu's buttons, and the join panel
 * sliding in from the right edge, taking an address from its list and sliding out again. Each test
 * calls Running.menu first, so it works whether or not another class already started the game.
 */
package no.elviza.ss.desktop;

import static no.elviza.libgdx.core.Running.click;
import static no.elviza.libgdx.core.Running.field;
import static no.elviza.libgdx.core.Running.find;
import static no.elviza.libgdx.core.Running.screen;
import static no.elviza.libgdx.core.Running.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.concurrent.Callable;

import no.elviza.libgdx.core.Running;
import no.elviza.libgdx.screen.Screen;

import org.junit.Test;
import org.lwjgl.opengl.Display;

/**
 * The start and the join panel.
 */
public class MenuTest {

	@Test
	public void startOpensTheMenu() throws Exception {
		Running.menu();
		assertEquals("game", Display.getTitle());
		assertEquals(800, Gdx.graphics.getWidth());
		assertEquals(480, Gdx.graphics.getHeight());
		assertNotNull(find(screen(), Label.class, "Marble battle!"));
		assertNotNull(find(screen(), TextButton.class, "Host game"));
		assertNotNull(find(screen(), TextButton.class, "Join game"));
	}

	static Callable<Boolean> at(final Table table, final float x) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A panel counts as arrived only when its slide actions are finished and its x is
				// within half a pixel of the target.
				return table.getActions().size == 0 && Math.abs(table.getX() - x) < 0.5f;
			}
		};
	}

	@Test
	public void joinPanelSlidesInTakesTheAddressAndSlidesBack() throws Exception {
		Running.menu();
		Screen menu = screen();
		Table connect = field(menu, "connect");
		TextField address = field(menu, "inputIp");
		List list = find(menu, List.class, null);
		// x = 800 is the window width, just past the right edge.
		waitFor("the panel off screen", at(connect, 800));
		click(menu, "Join game");
		// Centred in the 800-wide window: its left edge at 400 minus half its width.
		waitFor("the panel in the middle", at(connect, 400 - connect.getWidth() / 2));
		// When the panel opens, the address field holds the list's first item.
		assertEquals(list.getItems()[0], address.getText());
		// The second row of the list
		click(menu, list, list.getWidth() / 2, list.getHeight() - list.getItemHeight() * 1.5f);
		// Clicking the second row copies that item into the address field.
		assertEquals(list.getItems()[1], address.getText());
		click(menu, "Cancel");
		waitFor("the panel back off screen", at(connect, 800));
	}
}
