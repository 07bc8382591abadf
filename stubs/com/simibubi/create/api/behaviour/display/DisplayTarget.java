// Stand-in for Create's DisplayTarget: where a Display Link writes (only the stand-in's console reader exists).
package com.simibubi.create.api.behaviour.display;

public abstract class DisplayTarget {
}
