// Stand-in for Ponder's PonderTagRegistrationHelper: where a plugin adds tags (none are drawn here).
package net.createmod.ponder.api.registration;

public interface PonderTagRegistrationHelper<T> {
}
