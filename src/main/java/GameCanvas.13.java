import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean running = false;
    public static boolean running2 = false;
    private boolean needsRedraw;
    public static byte col;
    public String message = null;
    public static String[] actionNames;
    private byte cardCount;
    public RecordStore recordStore = null;
    public Random random = new Random();
    private Vector helpTexts = null;
    private int blinkTimer = 0;

    /**
     * Overwrites record 1 of the save store. If opening the store or setting record 1 throws, the
     * store is created if needed and the data is added as a new record. In a freshly created store
     * that first record gets ID 1, which is the ID loadGame reads.
     */
    private void saveGame(ByteArrayOutputStream stream) {
        try {
            try {
                this.recordStore = RecordStore.openRecordStore("RichManIII", false);
                byte[] data = stream.toByteArray();
                this.recordStore.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
                try {
                    this.recordStore = RecordStore.openRecordStore("RichManIII", true);
                    byte[] data = stream.toByteArray();
                    this.recordStore.addRecord(data, 0, data.length);
                } catch (RecordStoreException e2) {
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns null when the store or record 1 cannot be read, so callers must check for null.
     * Passing true creates an empty store on first use.
     */
    private DataInputStream loadGame() {
        DataInputStream stream = null;

        try {
            this.recordStore = RecordStore.openRecordStore("RichManIII", true);
            byte[] record = this.recordStore.getRecord(1);
            stream = new DataInputStream(new ByteArrayInputStream(record));
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

        return stream;
    }

    private void saveRanking(int[] ranking) {
        try {
            try {
                this.recordStore = RecordStore.openRecordStore("rank", true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                for (int i = 0; i < ranking.length; ++i) {
                    dataOutputStream.writeInt(ranking[i]);
                }

                byte[] dataRecord = byteArrayOutputStream.toByteArray();
                this.recordStore.setRecord(1, dataRecord, 0, dataRecord.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Expects exactly 12 ints (48 bytes) in record 1. Any failure, including a shorter record
     * ending the read early, yields null instead of a partial array.
     */
    private int[] loadRanking() {
        try {
            this.recordStore = RecordStore.openRecordStore("rank", true);
            byte[] record = this.recordStore.getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            int[] data = new int[12];

            for (byte dataIndex = 0; dataIndex < 12; ++dataIndex) {
                data[dataIndex] = dataInputStream.readInt();
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes default rankings only when the "rank" store does not exist yet. An existing store is
     * opened and left unchanged.
     */
    private void initRanking() {
        try {
            try {
                this.recordStore = RecordStore.openRecordStore("rank", false);
            } catch (RecordStoreException e) {
                try {
                    this.recordStore = RecordStore.openRecordStore("rank", true);
                    // Layout is three blocks of four ints: indices 0-3 start at -1, and indices
                    // 4-7 and 8-11 start at 0. saveRanking and loadRanking keep this order.
                    int[] data = new int[12];

                    for (byte dataIndex = 0; dataIndex < 4; ++dataIndex) {
                        data[dataIndex] = -1;
                        data[dataIndex + 4] = 0;
                        data[dataIndex + 8] = 0;
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    for (byte dataIndex = 0; dataIndex < 12; ++dataIndex) {
                        dataOutputStream.writeInt(data[dataIndex]);
                    }

                    byte[] dataRecord = byteArrayOutputStream.toByteArray();
                    this.recordStore.addRecord(dataRecord, 0, dataRecord.length);
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e2) {
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    // Splits text into lines no wider than maxWidth, also breaking at '\n'.
    private static Vector wrapText(String text, int maxWidth, Font font) {
        Vector lines = new Vector();
        // Null is treated as empty text, which returns an empty Vector.
        if (text == null) {
            text = "";
        }

        char[] chars = new char[text.length()];
        int start = 0;
        int width = 0;
        int count = 0;

        int i;
        for (i = 0; i < text.length(); ++i) {
            chars[i] = text.charAt(i);
        }

        // Greedy wrap by pixel width. With 4-pixel chars and maxWidth 10, the third char makes the
        // width 12, so the first two chars become a line and the third char starts the next line
        // at width 4.
        for (i = 0; i < chars.length; ++i) {
            if (chars[i] != '\n') {
                width += font.charWidth(chars[i]);
                if (width > maxWidth) {
                    lines.addElement(String.valueOf(chars, start, count));
                    start += count;
                    count = 1;
                    width = font.charWidth(chars[i]);
                    if (i >= chars.length - 1) {
                        lines.addElement(String.valueOf(chars, start, count));
                    }
                } else {
                    if (i >= chars.length - 1) {
                        lines.addElement(String.valueOf(chars, start, count));
                        break;
                    }

                    ++count;
                }
            } else {
                // A newline ends the current line even if it is short. Adding count + 1 skips the
                // newline itself, and back-to-back newlines give empty lines.
                lines.addElement(String.valueOf(chars, start, count));
                start += count + 1;
                count = 0;
                width = 0;
            }
        }

        return lines;
    }

    /**
     * The remainder lies in (-n, n), and abs maps it into 0..n-1. For example, -7 % 5 is -2, which
     * becomes 2. n must not be 0, or the modulo throws ArithmeticException.
     */
    private int randomInt(int n) {
        int randomValue = this.random.nextInt();
        return Math.abs(randomValue % n);
    }

    /**
     * Returns -1 only when read throws. If nothing is read at end of stream, bytes[0] keeps its
     * initial 0.
     */
    private static byte readByte(InputStream inputStream) {
        byte[] bytes = new byte[1];

        try {
            inputStream.read(bytes, 0, 1);
            return bytes[0];
        } catch (Exception e) {
            return -1;
        }
    }

    private String getHelpText() {
        if (this.helpTexts == null) {
            this.initHelpTexts();
        }

        // blinkTimer is the help page index. It wraps in both directions, so stepping past the
        // last page goes back to the first, and going below 0 goes to the last.
        if (this.blinkTimer >= this.helpTexts.size()) {
            this.blinkTimer = 0;
        } else if (this.blinkTimer < 0) {
            this.blinkTimer = this.helpTexts.size() - 1;
        }

        return (String) this.helpTexts.elementAt(this.blinkTimer);
    }

    private void initHelpTexts() {
        // The order of addElement calls sets each page's index.
        this.helpTexts = new Vector();
        this.helpTexts.removeAllElements();
        this.helpTexts.addElement("游戏简介\n经典益智游戏大富翁系\n列在手机上的第三作。\n玩家选择孙小美、钱夫\n人或阿土仔在天空之城\n展开新一轮的角逐。游\n戏目标只有一个：赚取\n最多的金钱！\n");
        this.helpTexts.addElement("操作说明\n方向键：切换菜单\n中心键：确认\n左软键：确认\n右软键：返回/取消\n星号键：音乐开关\n井号键：查看地图\n");
        this.helpTexts.addElement("规则说明之一\n游戏中，角色拥有现金\n和储蓄两项属性。当两\n项之和小于零时，该角\n色破产。三位角色中若\n有两位破产，则剩余的\n角色获得游戏胜利。排\n行榜记录胜利时分数。\n");
        this.helpTexts.addElement("规则说明之二\n游戏中，三位角色轮流\n掷骰子决定行走步数。\n支付现金可购置房产。\n房产分住宅和特殊建筑\n两种。住宅可升级，特\n殊建筑银行、科技以及\n旅馆则无法升级。\n");
        this.helpTexts.addElement("规则说明之三\n游戏中每回合开始时，\n玩家可以使用道具卡。\n道具卡拥有各种奇特的\n功能。除了在卡片点可\n获得道具卡，建造科技\n建筑也可以在一定回合\n内随机获得道具卡。\n");
        this.helpTexts.addElement("关于我们\n策划：KITE\n程序：BRAM\n美术：青山\n音乐：示例音乐工作室提供\n测试：阿明,小林\n");
        this.helpTexts.addElement("客服信息\n发行商：示例发行公司\n开发商：示例开发公司\n客服电话：\n086-010-00000000\n客服电子邮件：\nservice@publisher.example\n");
    }

    /**
     * Requires helpTexts to be built already, which getHelpText does on its first call.
     */
    private void advanceHelpIndex() {
        ++this.blinkTimer;
        if (this.blinkTimer >= this.helpTexts.size()) {
            this.blinkTimer = 0;
        }

    }
}
