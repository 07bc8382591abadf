// Stand-in for Minecraft's game test annotation: a test method taking a GameTestHelper.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String batch() default "defaultBatch";

    String template() default "";

    boolean required() default true;
}
