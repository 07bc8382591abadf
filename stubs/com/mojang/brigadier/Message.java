// Stand-in for Mojang Brigadier's Message: a text carried by command errors and suggestions.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
