// Stand-in for FML's config specification interface (ModConfigSpec implements it).
package net.neoforged.fml.config;

public interface IConfigSpec {}
