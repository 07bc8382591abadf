// Stand-in for DataFixerUpper's App: a type applied to a witness.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
