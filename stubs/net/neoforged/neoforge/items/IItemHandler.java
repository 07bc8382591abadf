// Stand-in for NeoForge's item handler capability: a slotted item container.
package net.neoforged.neoforge.items;

public interface IItemHandler {
    int getSlots();
}
