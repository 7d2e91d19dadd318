import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet with frame rectangles and frame lists read from a .bin resource.
 * Format (big-endian): u8 F; F x {s16 x, s16 y, s16 w, s16 h}; u8 A; A x {u8 n, n x u8 frame}.
 */
public class AnimatedSprite {
    private Image image;
    /** Frame rectangles inside the image: x, y, w, h per frame. */
    private int[][] frames;
    /** Frame lists, one per animation. */
    private int[][] animations;
    /** The selected animation's frame list. */
    private int[] sequence;
    /** Position in the sequence. */
    private int frame;
    private boolean finished;

    /** Reads the frames and animations from "/" + binResource. */
    public AnimatedSprite(Image image, String binResource) {
        this.image = image;
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + binResource));
            int f = in.readUnsignedByte();
            frames = new int[f][4];
            for (int i = 0; i < f; i++) {
                for (int k = 0; k < 4; k++) {
                    frames[i][k] = in.readShort();
                }
            }
            int a = in.readUnsignedByte();
            animations = new int[a][];
            for (int i = 0; i < a; i++) {
                int n = in.readUnsignedByte();
                animations[i] = new int[n];
                for (int k = 0; k < n; k++) {
                    animations[i][k] = in.readUnsignedByte();
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("/" + binResource + ": " + e);
        }
        setAnimation(0);
    }

    /** Selects animation a (wrapped into range) and restarts it. */
    public void setAnimation(int a) {
        int n = animations.length;
        sequence = animations[((a % n) + n) % n];
        reset();
    }

    /** Back to the first frame, not finished. */
    public void reset() {
        frame = 0;
        finished = false;
    }

    /** Next frame, looping; passing the last frame marks the animation finished. */
    public void advance() {
        frame++;
        if (frame >= sequence.length) {
            frame = 0;
            finished = true;
        }
    }

    /** True once the animation has run through since the last reset. */
    public boolean isFinished() {
        return finished;
    }

    /** Draws the current frame at (x, y) with the given anchor. */
    public void draw(Graphics g, int x, int y, int anchor) {
        int[] r = frames[sequence[frame]];
        // transform 0 is Sprite.TRANS_NONE
        g.drawRegion(image, r[0], r[1], r[2], r[3], 0, x, y, anchor);
    }
}
