import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The purchasable blocks of the map: each block is a lot cell where buildings stand (its road
 * cell is kept in GameCanvas), plus the hospital and jail cells of the current map.
 */
public class Board {
    /** Number of blocks. */
    public byte count;
    /** Lot cell of each block. */
    public byte[] cellCols, cellRows;
    /** Land grade = lot height - 1; the price is 100 + 50 * level. */
    public byte[] levels;
    /** Owner 0..2, or -1 when free. */
    public byte[] owners;
    /** 0 none, 1-3 house level, 4 tech, 5 hotel, 6 development zone, 7 bank. */
    public byte[] buildingTypes;
    /** Unscrolled position of the lot: x of its centre, y of its bottom line. */
    public int[] offsetXs, offsetYs;
    /** Hospital cell: where a released hospital player reappears. */
    public byte hospitalRow, hospitalCol, hospitalHeight;
    /** Jail cell: where a released jail player reappears. */
    public byte jailRow, jailCol, jailHeight;

    public Board() {
    }

    /**
     * Sets count, makes owners (-1) and buildingTypes (0) unless a loaded game already has them, and
     * sets the hospital and jail cells of GameCanvas.mapNumber. The heights are the caller's.
     */
    public void update() {
        count = (byte) (cellCols == null ? 0 : cellCols.length);
        if (owners == null || owners.length != count) {
            owners = new byte[count];
            for (int i = 0; i < count; i++) {
                owners[i] = -1;
            }
        }
        if (buildingTypes == null || buildingTypes.length != count) {
            buildingTypes = new byte[count];
        }
        // per map: hospital row, col, jail row, col (road cells of map1..map3)
        byte[][] special = {{15, 8, 4, 12}, {8, 10, 13, 12}, {14, 2, 16, 12}};
        int m = GameCanvas.mapNumber - 1;
        if (m >= 0 && m < special.length) {
            hospitalRow = special[m][0];
            hospitalCol = special[m][1];
            jailRow = special[m][2];
            jailCol = special[m][3];
        }
    }

    /** Draws what stands on each owned lot; 12 is the map's top on the screen. */
    public void draw(Graphics g) {
        g.setClip(0, 12, 176, 160);
        Font oldFont = g.getFont();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        for (int i = 0; i < count; i++) {
            int type = buildingTypes[i];
            if (owners[i] < 0 || type <= 0) {
                continue;
            }
            int x = GameCanvas.offsetX + offsetXs[i];
            int y = GameCanvas.offsetY + offsetYs[i] + 12 - levels[i] * 6 - 6;
            int colour = owners[i] == 0 ? 0xE04848 : owners[i] == 1 ? 0xA050C8 : 0x4868E0;
            // houses grow with their level; the other kinds are a wider box with a label
            int w = type <= 3 ? 12 : 18;
            int h = type <= 3 ? 4 + 6 * type : 18;
            g.setColor(colour);
            g.fillRect(x - w / 2, y - h, w, h);
            g.setColor(0x000000);
            g.drawRect(x - w / 2, y - h, w - 1, h - 1);
            if (type > 3) {
                // tech, hotel, development zone, bank
                String label = type == 4 ? "\u79d1" : type == 5 ? "\u65c5"
                        : type == 6 ? "\u5f00" : "\u94f6";
                g.setColor(0xFFFFFF);
                g.drawString(label, x, y - h + (h - font.getHeight()) / 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setFont(oldFont);
        g.setClip(0, 0, 176, 208);
    }

    /** Writes the blocks and the two special cells; load reads the same order. */
    public void save(DataOutputStream out) throws IOException {
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            out.writeByte(cellCols[i]);
            out.writeByte(cellRows[i]);
            out.writeInt(offsetXs[i]);
            out.writeInt(offsetYs[i]);
            out.writeByte(levels[i]);
            out.writeByte(owners[i]);
            out.writeByte(buildingTypes[i]);
        }
        out.writeByte(hospitalRow);
        out.writeByte(hospitalCol);
        out.writeByte(hospitalHeight);
        out.writeByte(jailRow);
        out.writeByte(jailCol);
        out.writeByte(jailHeight);
    }

    /** Reads what save wrote, making new arrays. */
    public void load(DataInputStream in) throws IOException {
        count = in.readByte();
        cellCols = new byte[count];
        cellRows = new byte[count];
        offsetXs = new int[count];
        offsetYs = new int[count];
        levels = new byte[count];
        owners = new byte[count];
        buildingTypes = new byte[count];
        for (int i = 0; i < count; i++) {
            cellCols[i] = in.readByte();
            cellRows[i] = in.readByte();
            offsetXs[i] = in.readInt();
            offsetYs[i] = in.readInt();
            levels[i] = in.readByte();
            owners[i] = in.readByte();
            buildingTypes[i] = in.readByte();
        }
        hospitalRow = in.readByte();
        hospitalCol = in.readByte();
        hospitalHeight = in.readByte();
        jailRow = in.readByte();
        jailCol = in.readByte();
        jailHeight = in.readByte();
    }
}
