// Stand-in for Registrate's RegistrateItemModelProvider: item model data gen (nothing is generated).
package com.tterrag.registrate.providers;

public class RegistrateItemModelProvider {
}
