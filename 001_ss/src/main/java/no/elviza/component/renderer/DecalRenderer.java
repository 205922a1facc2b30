package no.elviza.component.renderer;

import no.elviza.component.Component;

/**
 * Registered for its component id; no entity of this game uses it yet.
 */
public class DecalRenderer extends Component {
}
