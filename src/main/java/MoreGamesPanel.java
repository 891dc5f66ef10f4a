/*
 * Reads key=value settings from the UTF-8 resource "mi" at construction and applies them: a title
 * text, a script op inserted into script 0, the number of browsable entries, six colors and a
 * force-quit flag. After that, select() either loads the entry under the cursor or opens a link
 * and returns to screen 4. handleKeys() moves the cursor in a ring and reloads the entry. scroll()
 * advances the description after a start delay, and paint() draws the background, the entry image,
 * the scrolling description and the soft keys. loadGame must run before paint, because
 * drawDescription reads descLines, which only loadGame sets.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * 更多游戏面板类，负责显示和管理"更多游戏"界面。
 * 配置从资源文件"mi"读取，每行格式为"键=值"，以\r\n结尾。
 * 游戏条目使用 moregames.game.N.name / desc / link（N从1开始），
 * 运营推广使用 moregames.operator.name / desc / link；
 * 若设置了 moregames.url，则打开链接时总是使用该地址。
 */
public final class MoreGamesPanel
{

    /**
     * True only when the resource was read and parsed without an exception; select() does nothing
     * while it is false.
     */
    private boolean loaded = false;
    private HG midlet = null;
    /**
     * Set only when "moregames.force.quit" is present; only the exact value "true" turns it on.
     * When on, openLink destroys the app even if platformRequest returns false.
     */
    private boolean forceQuit = false;
    private Hashtable config = null;
    /**
     * Filled by applyConfig in this order: game background and text, operator background and text,
     * then the "na" background and text.
     */
    private int[] colors = null;
    /**
     * Counts consecutive game entries from 1, plus one for an operator entry. For example, game.1,
     * game.2 and operator.name give 3; a missing game.3 stops the count even if game.4 exists. It
     * stays 0 whenever "moregames.url" is set.
     */
    private int gameCount = 0;
    /**
     * Zero-based, while config keys are one-based, so cursor 0 reads "moregames.game.1.*".
     */
    private int cursorIndex = 0;
    /**
     * Set by loadGame from the current entry's link key, so it is null when that key is absent;
     * openLink may replace it with "moregames.url".
     */
    private String linkUrl = null;
    /**
     * A strip of six equal-width cells; paint picks a cell by shifting the image under a one-cell
     * clip.
     */
    private Image softKeyIcons = null;
    private Image gameImage = null;
    /**
     * Cell size of the icon strip, or the height of font 2 for both when the strip failed to load.
     */
    private int softKeyWidth = 0;
    private int softKeyHeight = 0;
    /**
     * Description box: x is one soft-key width from each side, and y and height depend on where
     * the entry image sits.
     */
    private int descX = 0;
    private int descY = 0;
    private int descW = 0;
    private int descH = 0;
    /**
     * Pixels scrolled so far; drawDescription turns this into a starting line and a sub-line
     * shift.
     */
    private int offsetY = 0;
    /**
     * Countdown in milliseconds before scrolling starts; scroll() subtracts 100 per call.
     */
    private int offsetDelay = 0;
    private String[] descLines = null;

    /**
     * Applies settings in a fixed order: the optional name text, one inserted script op, the entry
     * count, then the colors and the force-quit flag.
     */
    private void applyConfig() {
        int color = 0;
        if (config.containsKey("moregames.name"))
        {
            try
            {
                String name = (String) config.get("moregames.name");
                // Any exception while storing the name is swallowed, so a failure here leaves the
                // text table as it was.
                HG.texts[0][159] = name;
            } catch (Exception e)
            {
            }
        }
        // If no op 116 exists, the last op index is used, with four array elements per op, so the
        // new op is appended after the last one instead of after op 116.
        int position = HG.findScriptOp(0, 116);
        if (position == -1)
            position = HG.startScript[0].length / 4 - 1;
        HG.insertScriptOp(   0, position + 1, 159, 14, 102, -1);
        String value;
        // Entries are only counted when no global URL is set; with one, gameCount stays 0 and
        // select() opens that URL directly.
        if (!config.containsKey("moregames.url"))
        {
            int gameNumber = 1;
            while (config.containsKey(
                new StringBuffer("moregames.game.").append(gameNumber).append(".name").toString()))
            {
                gameCount += 1;
                gameNumber += 1;
            }
            if (config.containsKey("moregames.operator.name"))
                gameCount += 1;
        }
        // Each color is parsed as hex, so "ff0000" gives 0xff0000; a non-hex value throws
        // NumberFormatException out of the constructor. The game background defaults to 0 because
        // color starts at 0.
        colors = new int[6];
        if (config.containsKey("moregames.color.game.bg"))
        {
            value = (String) config.get("moregames.color.game.bg");
            color = Integer.parseInt(value, 16);
        }
        colors[0] = color;
        if (config.containsKey("moregames.color.game.desc"))
        {
            value = (String) config.get("moregames.color.game.desc");
            color = Integer.parseInt(value, 16);
        } else
        {
            color = 0x00ffffff;
        }
        colors[1] = color;
        if (config.containsKey("moregames.color.operator.bg"))
        {
            value = (String) config.get("moregames.color.operator.bg");
            color = Integer.parseInt(value, 16);
        } else
        {
            color = 0;
        }
        colors[2] = color;
        if (config.containsKey("moregames.color.operator.desc"))
        {
            value = (String) config.get("moregames.color.operator.desc");
            color = Integer.parseInt(value, 16);
        } else
        {
            color = 0x00ffffff;
        }
        colors[3] = color;
        if (config.containsKey("moregames.color.na.bg"))
        {
            value = (String) config.get("moregames.color.na.bg");
            color = Integer.parseInt(value, 16);
        } else
        {
            color = 0x00ff0000;
        }
        colors[4] = color;
        if (config.containsKey("moregames.color.na.desc"))
        {
            value = (String) config.get("moregames.color.na.desc");
            color = Integer.parseInt(value, 16);
        } else
        {
            color = 0x00ffffff;
        }
        colors[5] = color;
        if (config.containsKey("moregames.force.quit"))
        {
            value = (String) config.get("moregames.force.quit");
            if (value.equals("true"))
            {
                forceQuit = true;
            } else
            {
                forceQuit = false;
            }
        }
    }

    /**
     * 构造方法，初始化更多游戏面板。
     * 
     * @param midlet 游戏MIDlet
     */
    public MoreGamesPanel(HG midlet) {
        // config must exist before loading, because parseProperties writes straight into it.
        this.midlet = midlet;
        config = new Hashtable();
        // applyConfig runs only after a successful load, so a missing or malformed resource leaves
        // every color and count at its default.
        loaded = loadConfigFile();
        if (loaded) {
            applyConfig();
        }
    }

    /** 
     * 加载属性配置文件。
     * 
     * @return 加载是否成功
     */
    private boolean loadConfigFile() {
        try {
            StringBuffer buffer = new StringBuffer();
            // A missing resource yields a null stream; the first read then throws, and the catch
            // below reports failure.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("mi"));
            int i;
            // Reads one decoded code point per call until end of stream, which readUtf8Char
            // signals with -1.
            while ((i = readUtf8Char(stream)) != -1) {
                buffer.append((char) i);
            }
            stream.close();
            parseProperties(buffer.toString());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Decodes one UTF-8 sequence from the lead byte's prefix and the six low bits of each
     * continuation byte. For example, E4 B8 AD gives 4<<12 | 0x38<<6 | 0x2D = 0x4E2D. A stray
     * continuation byte matches no lead pattern and is skipped. A new lead byte in the middle of a
     * sequence restarts decoding, and end of stream inside a sequence returns -1.
     */
    private static int readUtf8Char(InputStream inputStream) {
        int utf8Char = -1;
        int completed = 0;

        try {
            int readChar;
            int byteIndex = 0;
            int codePoint = 0;
            while (completed == 0 && (readChar = inputStream.read()) != -1) {
                if (byteIndex <= 0 || (readChar & 0xC0) != 0x80) {
                    codePoint = 0;
                    byteIndex = 0;
                    if ((readChar & 0x80) == 0) {
                        utf8Char = readChar;
                        completed = 1;
                    } else if ((readChar & 0xE0) == 0xC0) {
                        byteIndex = 1;
                        codePoint = readChar & 0x1F;
                        codePoint = codePoint << 6;
                    } else if ((readChar & 0xF0) == 0xE0) {
                        byteIndex = 2;
                        codePoint = readChar & 0xF;
                        codePoint = codePoint << 12;
                    } else if ((readChar & 0xF8) == 0xF0) {
                        byteIndex = 3;
                        codePoint = readChar & 0x7;
                        codePoint = codePoint << 18;
                    }
                } else {
                    byteIndex--;
                    codePoint |= (readChar & 0x3F) << byteIndex * 6;
                    if (byteIndex == 0) {
                        utf8Char = codePoint;
                        completed = 1;
                    }
                }
            }
        } catch (Exception e) {
            // Read errors are rethrown unchecked, so loadConfigFile's catch turns them into a
            // failed load.
            throw new RuntimeException(e.toString());
        }

        return utf8Char;
    }

    /**
     * Splits on '\r', takes the key up to the first '=' and the value up to the '\r', then skips
     * two characters for "\r\n". For "a=b\r\nc=d\r\n", the first pass has i=3 and j=1, stores a→b,
     * and resumes at k=5. Text after the last '\r' is ignored. A line with no '=' before its '\r'
     * makes substring throw, and the load is reported as failed.
     */
    private void parseProperties(String content) {
        int j = 0;
        int k = 0;
        int i;
        while ((i = content.indexOf('\r', k)) != -1) {
            j = content.indexOf('=', k);
            config.put(content.substring(k, j++), content.substring(j, i));
            k = i + 2;
        }
    }

    /** 
     * 绘制更多游戏面板。
     * 
     * @param g 画笔
     * @return 总是返回false
     */
    public final boolean paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The layout is chosen by whether a game key exists at the cursor; otherwise the operator
        // layout is used.
        if (config.containsKey(
                new StringBuffer("moregames.game.").append(cursorIndex + 1).append(".name").toString())) {
            g.setColor(colors[0]);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(colors[1]);
            if (gameImage != null) {
                // Centered horizontally 4 px from the top, which matches loadGame placing the
                // description at image height + 8.
                g.drawImage(gameImage, (GameCanvas.screenWidth >> 1) -
                        (gameImage.getWidth() >> 1), 4, Graphics.TOP | Graphics.LEFT);
            }
        } else if (config.containsKey("moregames.operator.name")) {
            g.setColor(colors[2]);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(colors[3]);
            if (gameImage != null) {
                // Anchored at the bottom-right just above the soft-key row, which matches loadGame
                // shrinking descH by the image height.
                g.drawImage(gameImage, GameCanvas.screenWidth - softKeyWidth,
                        GameCanvas.screenHeight - softKeyHeight - gameImage.getHeight(),
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
        drawDescription(g);

        // The link hint is based on config keys: the game's own link, or the operator link when
        // the game has none.
        boolean hasLink = false;
        g.setColor(colors[1]);
        if (config.containsKey(
                new StringBuffer("moregames.game.").append(cursorIndex + 1).append(".link").toString())) {
            hasLink = true;
        }
        if (!config.containsKey(
                new StringBuffer("moregames.game.").append(cursorIndex + 1).append(".link").toString()) &&
                config.containsKey("moregames.operator.link")) {
            hasLink = true;
        }
        if (softKeyIcons != null) {
            // Arrows are shown only when there is more than one entry. With a 16 px cell, the
            // image drawn at x=-80 shows cell 5 in the left column, and the one drawn at
            // screenWidth-16-64 shows cell 4 in the right column.
            if (gameCount > 1) {
                g.setClip(0, 0, softKeyWidth, GameCanvas.screenHeight);
                g.drawImage(softKeyIcons, -(5 * softKeyWidth),
                        (GameCanvas.screenHeight >> 1) - (softKeyHeight >> 1), Graphics.TOP | Graphics.LEFT);
                g.setClip(GameCanvas.screenWidth - softKeyWidth, 0, softKeyWidth,
                        GameCanvas.screenHeight);
                g.drawImage(softKeyIcons,
                        GameCanvas.screenWidth - softKeyWidth - 4 * softKeyWidth,
                        (GameCanvas.screenHeight >> 1) - (softKeyHeight >> 1), Graphics.TOP | Graphics.LEFT);
            }
        }
        if (hasLink) {
            // Falls back to the "visit" text when there are no icons or no URL is set for this
            // entry.
            if (softKeyIcons == null || linkUrl == null) {
                g.setClip(0, GameCanvas.screenHeight - softKeyHeight, GameCanvas.screenWidth,
                        softKeyHeight);
                if (config.containsKey("moregames.text.visit")) {
                    g.drawString((String) config.get("moregames.text.visit"),
                            0, GameCanvas.screenHeight - softKeyHeight, Graphics.TOP | Graphics.LEFT);

                }
            } else {
                g.setClip(0, GameCanvas.screenHeight - softKeyHeight, softKeyWidth,
                        softKeyHeight);
                // x=0 under a clip one cell wide at the left edge shows cell 0.
                g.drawImage(softKeyIcons, 0 * softKeyWidth,
                        GameCanvas.screenHeight - softKeyHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (softKeyIcons != null) {
            g.setClip(GameCanvas.screenWidth - softKeyWidth,
                    GameCanvas.screenHeight - softKeyHeight, softKeyWidth, softKeyHeight);
            // The image starts two cells left of the right edge, so the clip on the last cell
            // width shows cell 1.
            g.drawImage(softKeyIcons, GameCanvas.screenWidth - softKeyWidth - 1 * softKeyWidth,
                    GameCanvas.screenHeight - softKeyHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(0, GameCanvas.screenHeight - softKeyHeight, GameCanvas.screenWidth,
                    softKeyHeight);
            if (config.containsKey("moregames.text.back")) {
                g.drawString(
                        (String) config.get("moregames.text.back"),
                        GameCanvas.screenWidth, GameCanvas.screenHeight - softKeyHeight,
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
        return false;
    }

    private void drawDescription(Graphics graphics) {
        int lineHeight = HG.getFontHeight(2);
        int textHeight = descLines.length * lineHeight;
        int rows = textHeight > descH ? descLines.length + 2 : descLines.length;
        int y = descY - offsetY % lineHeight;
        int line = offsetY / lineHeight % rows;
        graphics.setClip(descX, descY, descW, descH);
        for (int row = 0; row < rows; row++) {
            if (line < descLines.length) {
                // Centered on the screen width, which is also the box center, since descX equals
                // the right margin.
                graphics.drawString(descLines[line], GameCanvas.screenWidth / 2, y,
                        Graphics.HCENTER | Graphics.TOP);
            }
            y += lineHeight;
            line++;
            if (line >= rows)
                line = 0;
        }
    }

    /**
     * Loads the icon strip once, lays out the description box, and fills the image, text and link
     * from the game entry at index or from the operator entry. It then wraps the text 20 px
     * narrower than the box and resets scrolling. It always returns false.
     */
    private boolean loadGame(int index) {
        if (softKeyIcons == null) {
            try {
                softKeyIcons = Image.createImage("/mg/softkeyicons.png");
                softKeyWidth = softKeyIcons.getWidth() / 6;
                softKeyHeight = softKeyIcons.getHeight();
            } catch (Exception e) {
                softKeyIcons = null;
            }
        }
        if (softKeyIcons == null) {
            // Without icons, a square soft-key area one font height high still reserves room on
            // the sides and bottom.
            softKeyWidth = softKeyHeight = HG.getFontHeight(2);
        }
        descX = softKeyWidth;
        descW = GameCanvas.screenWidth - 2 * descX;
        descY = 4;
        descH = GameCanvas.screenHeight - (descY + softKeyHeight);
        String desc = "";
        if (config.containsKey(
                new StringBuffer("moregames.game.").append(index + 1).append(".name").toString())) {
            desc = (String) config.get(new StringBuffer("moregames.game.").append(index + 1).append(".desc")
                    .toString());
            try {
                gameImage = Image.createImage(new StringBuffer("/mg/game").append(index + 1).append(".png")
                        .toString());
                // Moves the text below the top image with an 8 px gap.
                descY = gameImage.getHeight() + 8;
                descH = GameCanvas.screenHeight - (descY + softKeyHeight);
            } catch (Exception e) {
                gameImage = null;
            }
            linkUrl = (String) config
                    .get(new StringBuffer("moregames.game.").append(index + 1).append(".link").toString());
        } else if (config.containsKey("moregames.operator.name")) {
            desc = (String) config.get("moregames.operator.desc");
            try {
                gameImage = Image.createImage("/mg/operator.png");
                // The operator image sits at the bottom, so only the height shrinks and descY
                // stays at 4.
                descH = GameCanvas.screenHeight - (descY + softKeyHeight + gameImage.getHeight());
            } catch (Exception e) {
                gameImage = null;
            }
            linkUrl = (String) config.get("moregames.operator.link");
        }
        descLines = HG.wrapText(desc, GameCanvas.fonts[2], descW - 20);
        offsetY = 0;
        // 800 ms at 100 per scroll() call means eight calls pass before the first pixel moves.
        offsetDelay = 800;
        return false;
    }

    /** 
     * 滚动游戏描述文本。
     */
    public final void scroll() {
        // Moves one pixel per call, and only when the text is taller than the box, so short text
        // never scrolls.
        if (descLines != null && offsetDelay <= 0) {
            int textHeight = descLines.length * HG.getFontHeight(2);
            if (textHeight > this.descH) {
                this.offsetY += 1;
            }
        } else {
            this.offsetDelay -= 100;
        }
    }

    /** 
     * 处理键盘输入，实现游戏切换、返回和打开链接等功能。
     * 
     * @return 总是返回false
     */
    public final boolean handleKeys() {
        // The cursor wraps in both directions; with 3 entries, moving back from 0 gives 2 and
        // moving forward from 2 gives 0.
        if (GameCanvas.isKeyPressed(57)) {
            if (cursorIndex > 0) {
                cursorIndex -= 1;
            } else {
                cursorIndex = gameCount - 1;
            }
            loadGame(cursorIndex);
        }
        if (GameCanvas.isKeyPressed(58)) {
            if (cursorIndex < gameCount - 1) {
                cursorIndex += 1;
            } else {
                cursorIndex = 0;
            }
            loadGame(cursorIndex);
        }
        // Dropping softKeyIcons makes the next loadGame reload the strip.
        if (GameCanvas.isKeyPressed(85)) {
            gameImage = null;
            softKeyIcons = null;
            GameCanvas.setScreen(4);
            HG.loadScene(0);
            HG.enableInput();
        }
        // Either key opens a link, but only after loadGame has set a non-null URL.
        if (GameCanvas.isKeyPressed(80) || GameCanvas.isKeyPressed(65)) {
            if (linkUrl != null) {
                openLink();
            }
        }
        return false;
    }


    private void openLink() {
        // The global URL replaces any per-entry link for this and later calls.
        if (config.containsKey("moregames.url")) {
            linkUrl = (String) config.get("moregames.url");
        }
        try {
            // 平台要求先退出，或配置了强制退出时，关闭应用
            if (!midlet.platformRequest(linkUrl) && !forceQuit) {
                return;
            }
            // Exceptions from platformRequest or destroyApp are ignored, so the panel stays on
            // screen.
            HG.app.destroyApp(false);
        } catch (Exception ignored) {
        }
    }
    /** 
     * 选择当前游戏，加载对应内容或打开相关链接。
     */
    public final void select() {
        if (loaded) {
            // With no entries, including whenever "moregames.url" is set, the link opens at once
            // and the game returns to screen 4 without showing the panel.
            if (gameCount > 0) {
                loadGame(cursorIndex);
            } else {
                openLink();
                GameCanvas.setScreen(4);
                HG.loadScene(0);
                HG.enableInput();
            }
        }
    }
}
