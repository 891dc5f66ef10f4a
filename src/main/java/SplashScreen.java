/*
 * Runs the startup sequence as a state machine keyed by the static state byte. In state 0, the
 * logo shows for 2 s, then update() moves to state 2, which draws the sound prompt. State 1 plays
 * the frame script: update() sleeps each frame's delay and advances sequenceIndex until animating
 * turns false. State 3, set by enterLastScreen, draws the final image with wrapped text. Images
 * load in the constructor; initSound prepares the MIDI player, playMusic starts it when soundOn is
 * set, and releaseImages drops the image references.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 启动画面类，负责显示游戏启动logo、背景和音效。
 * 该类实现了状态切换、动画绘制、声音播放和图片资源加载等功能。
 */
public final class SplashScreen {

    /** 屏幕宽度 */
    private int width;
    /** 屏幕高度 */
    private int height;

    /**
     * playMusic starts the player only while this is true.
     */
    public static boolean soundOn = false;

    public static String defaultUrl = "http://wap.games.example/?from=game";

    /** 启动画面动画显示状态 */
    public static boolean animating = true;

    /** 游戏logo图片 */
    private Image logo;

    /** 启动画面状态 */
    public static byte state = 0;

    public static boolean soundReady = false;

    /**
     * Static and loaded lazily by enterLastScreen, so it is shared by every instance and loaded at
     * most once after a success.
     */
    private static Image lastImage = null;

    /** 上一帧时间戳 */
    private long lastFrameTime = 0L;

    /** 动画帧延迟（毫秒） */
    private static int frameDelay = 40;

    /** 当前状态开始时间 */
    private static long stateStartTime = 0L;

    /**
     * Drawn for script codes 18 and -2 in columns whose image number is 5.
     */
    private Image icon51 = null;
    private Image icon52 = null;
    /**
     * Drawn 10 px under the logo in state 2.
     */
    private Image star = null;

    /** 音效播放器 */
    public Player player;

    /**
     * Drawn at the origin of the centered 176×208 area in state 1.
     */
    private Image background = null;

    /** logo动画图片数组 */
    private Image[] logoImages;

    /** 动画序列索引 */
    private static int sequenceIndex = 0;

    // ==================== 动画坐标常量 ====================
    /** 列坐标 */
    private int[] columnX = { 35, 88, 140 };
    /** 移动偏移量 */
    private int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };

    /** 特殊动画类型常量 */
    private int[] codes = { 18, 15, -2, 0 };
    /** 动画帧数据数组，每个元素为动画帧参数 */
    private int[][] script;

    {
        // 每行依次为三列的 [图片编号, y偏移或特殊代码]，第7个元素为该帧延迟时间（毫秒）
        // 图片编号为-1表示该列不绘制，为5表示按特殊代码选择图片
        script = new int[][] {
                { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
                { 2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay },
                { 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay },
                { 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2 },

                { -1, codes[0], -1, codes[0], -1, codes[0], frameDelay },
                { -1, codes[0], 5, codes[0], -1, codes[0], frameDelay },
                { -1, codes[0], 5, codes[1], -1, codes[0], frameDelay },
                { -1, codes[0], 5, codes[2], -1, codes[0], frameDelay },
                { -1, codes[0], 5, codes[3], -1, codes[0], frameDelay },
                { -1, codes[0], 5, codes[0], -1, codes[0], frameDelay },
                { -1, codes[0], 5, codes[1], 5, codes[0], frameDelay, 1 },
                { -1, codes[0], 5, codes[2], 5, codes[1], frameDelay },
                { 5, codes[0], 5, codes[3], 5, codes[2], frameDelay },
                { 5, codes[1], 5, codes[0], 5, codes[3], frameDelay },
                { 5, codes[2], 5, codes[1], 5, codes[0], frameDelay },

                { 5, codes[3], 5, codes[2], 5, codes[1], frameDelay },
                { 5, codes[0], 5, codes[3], 5, codes[2], frameDelay },
                { 5, codes[1], 5, codes[0], 5, codes[3], frameDelay },
                { 5, codes[2], 2, offsets[0], 5, codes[0], frameDelay },
                { 5, codes[3], 2, offsets[1], 5, codes[1], frameDelay },

                { 5, codes[0], 2, offsets[2], 5, codes[2], frameDelay },
                { 5, codes[1], 2, offsets[3], 5, codes[3], frameDelay },
                { 5, codes[2], 2, offsets[4], 5, codes[0], frameDelay },
                { 5, codes[3], 2, offsets[5], 5, codes[1], frameDelay },
                { 3, offsets[0], 2, offsets[6], 5, codes[2], frameDelay },

                { 3, offsets[1], 2, offsets[6], 5, codes[3], frameDelay },
                { 3, offsets[2], 2, offsets[6], 5, codes[0], frameDelay },
                { 3, offsets[3], 2, offsets[6], 5, codes[1], frameDelay },
                { 3, offsets[4], 2, offsets[6], 5, codes[2], frameDelay },
                { 3, offsets[5], 2, offsets[6], 5, codes[3], frameDelay },

                { 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay },
                { 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay },
                { 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay },
                { 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 }

        };
    }

    // ==================== 构造方法 ====================
    /**
     * SplashScreen构造方法。
     * 
     * @param w 屏幕宽度
     * @param h 屏幕高度
     */
    public SplashScreen(int w, int h) {
        // The timer is static, so each construction restarts state 0's 2-second count.
        stateStartTime = System.currentTimeMillis();
        this.width = w;
        this.height = h;
        loadImages();
    }

    /**
     * On IOException lastImage stays null, so the next call tries the load again.
     */
    public static void enterLastScreen(int mode) {
        state = 3;
        if (lastImage == null) {
            try {
                lastImage = Image.createImage("/logo/last.png");
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    // ==================== 公有方法 ====================
    /**
     * 绘制启动画面。
     * 
     * @param g 画笔
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case 0:
                g.setColor(0x0);
                g.fillRect(0, 0, width, height);
                // The logo is centered horizontally, 40 px from the top on screens at least 320 px
                // tall and 20 px otherwise.
                g.drawImage(logo, (width - logo.getWidth()) / 2, height >= 320 ? 40 : 20, 0);
                break;
            case 1:
                try {
                    g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.setColor(0x1b1b1b);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

                    // Centers a fixed 176×208 area; on a 240×320 screen the shift is (32, 56), and
                    // it is undone after the columns are drawn.
                    g.translate((width - 176) / 2, (height - 208) / 2);
                    g.drawImage(background, 0, 0, 0);

                    for (int i = 0; i < 3; i++) {
                        // Column i reads its image number at index 2i and its y offset or special
                        // code at index 2i+1.
                        if (script[sequenceIndex][(i << 1)] != -1) {
                            int x = columnX[i];
                            // Image 3 always uses the left column's x and image 4 the right
                            // column's x, whichever column slot holds them.
                            if (script[sequenceIndex][(i << 1)] == 3) {
                                x = columnX[0];
                            } else if (script[sequenceIndex][(i << 1)] == 4) {
                                x = columnX[2];
                            }
                            // For image 5, code 18 draws icon51 at y 73, code 15 draws
                            // logoImages[5] centered at y 100, code -2 draws icon52 at y 72, and
                            // code 0 draws nothing. The shift moves columns 1 and 2 one pixel
                            // left.
                            if (script[sequenceIndex][(i << 1)] == 5) {
                                int[] shift = new int[] { 0, -1, -1 };
                                if (script[sequenceIndex][(i << 1) + 1] == codes[0]) {
                                    g.drawImage(icon51, x + shift[i], 73, Graphics.HCENTER | Graphics.TOP);
                                } else if (script[sequenceIndex][(i << 1) + 1] == codes[1]) {
                                    g.drawImage(logoImages[script[sequenceIndex][(i << 1)]], x,
                                            100, Graphics.HCENTER | Graphics.VCENTER);
                                } else if (script[sequenceIndex][(i << 1) + 1] == codes[2]) {
                                    g.drawImage(icon52, x + shift[i], 72, Graphics.HCENTER | Graphics.TOP);
                                }
                            } else {
                                // The y offset is added to 100, so 16 draws at 116 and the offset
                                // sequence 16, 14, 5 down to 2 slides the image up to 102.
                                g.drawImage(logoImages[script[sequenceIndex][(i << 1)]], x,
                                        script[sequenceIndex][(i << 1) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }

                    g.translate(-(width - 176) / 2, -(height - 208) / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                System.out.println("华东太。。。");
                g.setColor(0x0);
                g.fillRect(0, 0, width, height);
                g.drawImage(logo, (width - logo.getWidth()) / 2, height >= 320 ? 40 : 20, 0);
                g.drawImage(star, (width - star.getWidth()) / 2, (height >= 320 ? 40 : 20)
                        + logo.getHeight() + 10, 0);

                g.setColor(0xffffff);
                int fontHeight = g.getFont().getHeight();

                // The prompt sits three font heights above the bottom, over a separator of three
                // 1-px lines just above the soft-key labels.
                g.drawString("是否开启音效", width / 2, height - fontHeight * 3, Graphics.HCENTER
                        | Graphics.TOP);

                g.setColor(0xb9cdcc);
                g.drawLine(0, height - fontHeight - 8, width,
                        height - fontHeight - 8);

                g.setColor(0x0588c0);
                g.drawLine(0, height - fontHeight - 7, width,
                        height - fontHeight - 7);

                g.setColor(0x11405f);
                g.drawLine(0, height - fontHeight - 6, width,
                        height - fontHeight - 6);

                g.setColor(0xffffff);
                // Labels are pinned to the bottom corners as left and right soft-key hints.
                g.drawString("是", 0, height, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("否", width, height, Graphics.BOTTOM | Graphics.RIGHT);

                break;
            case 3:
                g.drawImage(lastImage, 0, 0, 0);
                g.setColor(0xFFFFFF);

                // 按可用宽度自动折行绘制提示文字
                int maxWidth = width - 20;
                Font textFont = g.getFont();
                int lineStart = 0;
                int lineWidth = 0;
                Vector lines = new Vector();
                String text = "更多精彩游戏尽在游戏频道wap.games.example\n";

                // Adds character widths; at maxWidth the current character starts the next line
                // and seeds its width, while '\n' ends a line and is dropped. A line is only
                // emitted at a break, so the text must end with '\n' or its tail is lost.
                for (int pos = 0; pos < text.length(); pos++) {
                    lineWidth += textFont.charWidth(text.charAt(pos));
                    if (lineWidth >= maxWidth || (text.charAt(pos) == '\n')) {
                        lines.addElement(text.substring(lineStart, pos));
                        lineStart = pos;
                        if (text.charAt(pos) == '\n') {
                            lineStart++;
                        }
                        lineWidth = text.charAt(pos) == '\n' ? 0 : textFont.charWidth(text.charAt(pos));

                    }
                }
                String[] strs = new String[lines.size()];
                for (int line = 0; line < lines.size(); line++) {
                    strs[line] = (String) lines.elementAt(line);
                }

                // The block is placed at one third of the leftover height; on a 208 px screen, two
                // 13 px lines start at y 60 and 73.
                for (int line = 0; line < strs.length; line++) {
                    g.drawString(strs[line], width / 2,
                            (height - strs.length * g.getFont().getHeight()) / 3
                                    + line * g.getFont().getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                }

                g.drawString("确定", 0, height, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("退出", width, height, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            default:
                g.setColor(0x0);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                break;
        }
    }

    /**
     * 更新动画状态。
     */
    public final void update() {
        long currentTime = System.currentTimeMillis();
        switch (state) {
            case 0:
                // The logo stays for 2000 ms, then the state goes straight to the sound prompt.
                if (currentTime - stateStartTime >= 2000) {
                    stateStartTime = System.currentTimeMillis();
                    state = 2;
                }
                break;
            case 1:
                System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk");
                try {
                    // Sleeps this frame's own delay from index 6, which is 500 ms for the first
                    // frame, 1000 ms for the last and 40 ms otherwise.
                    Thread.sleep(script[sequenceIndex][6]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sequenceIndex++;
                if (lastFrameTime == 0L) {
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    long now;
                    // Adds extra sleep when less than frameDelay has passed since the previous
                    // update, so frames are never closer than 40 ms.
                    if ((now = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - now);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
                // sequenceIndex is static and stays at script.length, so animating false is the
                // only end signal.
                if (sequenceIndex >= script.length) {

                    animating = false;

                }
                break;
        }
    }

    /**
     * One failed load skips every image after it; the message is printed and those fields stay
     * null.
     */
    private void loadImages() {
        try {
            logo = Image.createImage("/logo/gameLogo.png");
            star = Image.createImage("/logo/gamestar.png");
            background = Image.createImage("/logo/bg.png");
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            icon51 = Image.createImage("/logo/logo51.png");
            icon52 = Image.createImage("/logo/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    public final void initSound() {
        try {
            player = Manager.createPlayer(
                    getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            // The player must be realized before getControl returns controls; the level is on the
            // 0–100 scale, and prefetch lowers the delay when start is called.
            player.realize();
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(60);
            }
            player.prefetch();
        } catch (Exception ignored) {
        }
    }

    public final void playMusic() {
        try {
            // A failed initSound leaves player null, so this check keeps playMusic silent instead
            // of throwing.
            if (soundOn && player != null) {
                player.start();
            }
        } catch (Exception ex) {
            System.out.println("老虎机音乐出错！");
        }
    }

    /**
     * Only drops references; states 0–2 of paint draw these images, so they must not be painted
     * afterwards.
     */
    public final void releaseImages() {
        logo = null;
        star = null;
        background = null;
        logoImages = null;
        icon51 = null;
        icon52 = null;
    }

}
