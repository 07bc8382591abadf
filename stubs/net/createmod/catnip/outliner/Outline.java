// Stand-in for catnip's Outline: the parameters of one outlined shape (colour, line width).
package net.createmod.catnip.outliner;

public abstract class Outline {
    public static class OutlineParams {
        final String box;
        int colour = 0xFFFFFF;
        float lineWidth = 1 / 32f;
        boolean shown;

        OutlineParams(String box) {
            this.box = box;
        }

        /** Setting the colour completes the outline: it is shown (printed) now. */
        public OutlineParams colored(int colour) {
            this.colour = colour & 0xFFFFFF;
            Outliner.show(this);
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }
    }
}
