// Stand-in for Ponder's PonderSceneRegistrationHelper: where a plugin adds scenes (none are drawn here).
package net.createmod.ponder.api.registration;

public interface PonderSceneRegistrationHelper<T> {
}
