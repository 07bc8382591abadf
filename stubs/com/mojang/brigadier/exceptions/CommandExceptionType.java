// Stand-in for Mojang Brigadier's CommandExceptionType: marker of an exception kind.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
