import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** 
 * 更多游戏面板类，负责显示和管理"更多游戏"界面。
 * 配置从资源文件"mi"读取，每行格式为"键=值"，以\r\n结尾。
 * 游戏条目使用 moregames.game.N.name / desc / link（N从1开始），
 * 运营推广使用 moregames.operator.name / desc / link；
 * 若设置了 moregames.url，则打开链接时总是使用该地址。
 */
public final class MoreGamesPanel
{

    private boolean loaded = false;
    private HG updateCanvas = null;
    private boolean forceQuit = false;
    private Hashtable config = null;
    private int[] colors = null;
    private int gameCount = 0;
    private int cursorIndex = 0;
    private String linkUrl = null;
    private Image softKeyIcons = null;
    private Image gameImage = null;
    private int softKeyWidth = 0;
    private int softKeyHeight = 0;
    private int descX = 0;
    private int descY = 0;
    private int descW = 0;
    private int descH = 0;
    private int offsetY = 0;
    private int offsetDelay = 0;
    private String[] descLines = null;

    private void applyConfig() {
        int keyEventCode = 0;
        if (config.containsKey("moregames.name"))
        {
            try
            {
                String name = (String) config.get("moregames.name");
                HG.texts[0][159] = name;
            } catch (Exception e)
            {
            }
        }
        int test = HG.findScriptOp(0, 116);
        if (test == -1)
            test = HG.startScript[0].length / 4 - 1;
        HG.insertScriptOp(   0, test + 1, 159, 14, 102, -1);
        String convertedGame;
        if (!config.containsKey("moregames.url"))
        {
            int test2 = 1;
            while (config.containsKey(
                new StringBuffer("moregames.game.").append(test2).append(".name").toString()))
            {
                gameCount += 1;
                test2 += 1;
            }
            if (config.containsKey("moregames.operator.name"))
                gameCount += 1;
        }
        colors = new int[6];
        test = 0;
        if (config.containsKey("moregames.color.game.bg"))
        {
            convertedGame = (String) config.get("moregames.color.game.bg");
            keyEventCode = Integer.parseInt(convertedGame, 16);
        }
        colors[test] = keyEventCode;
        test = 1;
        if (config.containsKey("moregames.color.game.desc"))
        {
            convertedGame = (String) config.get("moregames.color.game.desc");
            keyEventCode = Integer.parseInt(convertedGame, 16);
        } else
        {
            keyEventCode = 0x00ffffff;
        }
        colors[test] = keyEventCode;
        test = 2;
        if (config.containsKey("moregames.color.operator.bg"))
        {
            convertedGame = (String) config.get("moregames.color.operator.bg");
            keyEventCode = Integer.parseInt(convertedGame, 16);
        } else
        {
            keyEventCode = 0;
        }
        colors[test] = keyEventCode;
        test = 3;
        if (config.containsKey("moregames.color.operator.desc"))
        {
            convertedGame = (String) config.get("moregames.color.operator.desc");
            keyEventCode = Integer.parseInt(convertedGame, 16);
        } else
        {
            keyEventCode = 0x00ffffff;
        }
        colors[test] = keyEventCode;
        test = 4;
        if (config.containsKey("moregames.color.na.bg"))
        {
            convertedGame = (String) config.get("moregames.color.na.bg");
            keyEventCode = Integer.parseInt(convertedGame, 16);
        } else
        {
            keyEventCode = 0x00ff0000;
        }
        colors[test] = keyEventCode;
        test = 5;
        if (config.containsKey("moregames.color.na.desc"))
        {
            convertedGame = (String) config.get("moregames.color.na.desc");
            keyEventCode = Integer.parseInt(convertedGame, 16);
        } else
        {
            keyEventCode = 0x00ffffff;
        }
        colors[test] = keyEventCode;
        if (config.containsKey("moregames.force.quit"))
        {
            convertedGame = (String) config.get("moregames.force.quit");
            if (convertedGame.equals("true"))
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
     * @param canvas 主游戏画布
     */
    public MoreGamesPanel(HG canvas) {
        updateCanvas = canvas;
        config = new Hashtable();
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
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("mi"));
            int i;
            while ((i = readUtf8Char(stream)) != -1) {
                buffer = buffer.append((char) i);
            }
            stream.close();
            parseProperties(buffer.toString());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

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
            throw new RuntimeException(e.toString());
        }

        return utf8Char;
    }

    private void parseProperties(String content) {
        StringBuffer keyBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        int j = 0;
        int k = 0;
        int i;
        while ((i = content.indexOf('\r', k)) != -1) {
            j = content.indexOf('=', k);
            keyBuffer = keyBuffer.append(content.substring(k, j++));
            valueBuffer = valueBuffer.append(content.substring(j, i));
            config.put(keyBuffer.toString(), valueBuffer.toString());
            keyBuffer = new StringBuffer();
            valueBuffer = new StringBuffer();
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
        if (config.containsKey(
                new StringBuffer("moregames.game.").append(cursorIndex + 1).append(".name").toString())) {
            g.setColor(colors[0]);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(colors[1]);
            if (gameImage != null) {
                g.drawImage(gameImage, (GameCanvas.screenWidth >> 1) -
                        (gameImage.getWidth() >> 1), 4, Graphics.TOP | Graphics.LEFT);
            }
        } else if (config.containsKey("moregames.operator.name")) {
            g.setColor(colors[2]);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(colors[3]);
            if (gameImage != null) {
                g.drawImage(gameImage, GameCanvas.screenWidth - softKeyWidth,
                        GameCanvas.screenHeight - softKeyHeight - gameImage.getHeight(),
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
        drawDescription(g);
        Graphics g2 = g;
        MoreGamesPanel obj = this;
        Graphics g3 = g2;

        boolean flag = false;
        g3.setColor(obj.colors[1]);
        if (obj.config.containsKey(
                new StringBuffer("moregames.game.").append(obj.cursorIndex + 1).append(".link").toString())) {
            flag = true;
        }
        if (!obj.config.containsKey(
                new StringBuffer("moregames.game.").append(obj.cursorIndex + 1).append(".link").toString()) &&
                obj.config.containsKey("moregames.operator.link")) {
            flag = true;
        }
        if (obj.softKeyIcons != null) {
            if (obj.gameCount > 1) {
                g3.setClip(0, 0, obj.softKeyWidth, GameCanvas.screenHeight);
                g3.drawImage(obj.softKeyIcons, -(5 * obj.softKeyWidth),
                        (GameCanvas.screenHeight >> 1) - (obj.softKeyHeight >> 1), 0x14);
                g3.setClip(GameCanvas.screenWidth - obj.softKeyWidth, 0, obj.softKeyWidth,
                        GameCanvas.screenHeight);
                g3.drawImage(obj.softKeyIcons,
                        GameCanvas.screenWidth - obj.softKeyWidth - 4 * obj.softKeyWidth,
                        (GameCanvas.screenHeight >> 1) - (obj.softKeyHeight >> 1), 0x14);
            }
        }
        if (flag) {
            if (obj.softKeyIcons == null || obj.linkUrl == null) {
                g3.setClip(0, GameCanvas.screenHeight - obj.softKeyHeight, GameCanvas.screenWidth,
                        obj.softKeyHeight);
                if (obj.config.containsKey("moregames.text.visit")) {
                    g3.drawString((String) obj.config.get("moregames.text.visit"),
                            0, GameCanvas.screenHeight - obj.softKeyHeight, Graphics.TOP | Graphics.LEFT);

                }
            } else {
                g3.setClip(0, GameCanvas.screenHeight - obj.softKeyHeight, obj.softKeyWidth,
                        obj.softKeyHeight);
                g3.drawImage(obj.softKeyIcons, 0 * obj.softKeyWidth,
                        GameCanvas.screenHeight - obj.softKeyHeight, 0x14);
            }
        }
        if (obj.softKeyIcons != null) {
            g3.setClip(GameCanvas.screenWidth - obj.softKeyWidth,
                    GameCanvas.screenHeight - obj.softKeyHeight, obj.softKeyWidth, obj.softKeyHeight);
            g3.drawImage(obj.softKeyIcons, GameCanvas.screenWidth - obj.softKeyWidth - 1 * obj.softKeyWidth,
                    GameCanvas.screenHeight - obj.softKeyHeight, 0x14);
        } else {
            g3.setClip(0, GameCanvas.screenHeight - obj.softKeyHeight, GameCanvas.screenWidth,
                    obj.softKeyHeight);
            if (obj.config.containsKey("moregames.text.back")) {
                g3.drawString(
                        (String) obj.config.get("moregames.text.back"),
                        GameCanvas.screenWidth, GameCanvas.screenHeight - obj.softKeyHeight,
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
        return false;
    }

    private void drawDescription(Graphics graphics) {
        int j = HG.getFontHeight(2);
        int k = descLines.length * j;
        int m = k > descH ? descLines.length + 2 : descLines.length;
        int i = descY - offsetY % j;
        int n = offsetY / j % m;
        graphics.setClip(descX, descY, descW, descH);
        for (int i1 = 0; i1 < m; i1++) {
            if (n < descLines.length) {
                graphics.drawString(descLines[n], GameCanvas.screenWidth / 2, i,
                        Graphics.HCENTER | Graphics.TOP);
            }
            i += j;
            n++;
            if (n >= m)
                n = 0;
        }
    }

    private boolean loadGame(int paramInt) {
        if (softKeyIcons == null) {
            try {
                softKeyIcons = Image.createImage("/mg/softkeyicons.png");
                softKeyWidth = softKeyIcons.getWidth() / 6;
                softKeyHeight = softKeyIcons.getHeight();
            } catch (Exception e) {
                softKeyIcons = null;
            }
        }
        if (softKeyIcons != null) {
            ;
        } else {
            softKeyWidth = softKeyHeight = HG.getFontHeight(2);
        }
        descX = softKeyWidth;
        descW = GameCanvas.screenWidth - 2 * descX;
        descY = 4;
        descH = GameCanvas.screenHeight - (descY + softKeyHeight);
        String str1 = "";
        if (config.containsKey(
                new StringBuffer("moregames.game.").append(paramInt + 1).append(".name").toString())) {
            str1 = (String) config.get(new StringBuffer("moregames.game.").append(paramInt + 1).append(".desc")
                    .toString());
            try {
                gameImage = Image.createImage(new StringBuffer("/mg/game").append(paramInt + 1).append(".png")
                        .toString());
                descY = gameImage.getHeight() + 8;
                descH = GameCanvas.screenHeight - (descY + softKeyHeight);
            } catch (Exception e) {
                gameImage = null;
            }
            linkUrl = (String) config
                    .get(new StringBuffer("moregames.game.").append(paramInt + 1).append(".link").toString());
        } else if (config.containsKey("moregames.operator.name")) {
            str1 = (String) config.get("moregames.operator.desc");
            try {
                gameImage = Image.createImage("/mg/operator.png");
                descH = GameCanvas.screenHeight - (descY + softKeyHeight + gameImage.getHeight());
            } catch (Exception e) {
                gameImage = null;
            }
            linkUrl = (String) config.get("moregames.operator.link");
        }
        descLines = HG.wrapText(str1, GameCanvas.fonts[2], descW - 20);
        offsetY = 0;
        offsetDelay = 800;
        return false;
    }

    /** 
     * 滚动游戏描述文本。
     */
    public final void scroll() {
        if (descLines != null && offsetDelay <= 0) {
            int j = descLines.length * HG.getFontHeight(2);
            if (j > this.descH) {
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
        if (GameCanvas.isKeyPressed(85)) {
            gameImage = null;
            softKeyIcons = null;
            GameCanvas.setScreen(4);
            HG.loadScene(0);
            HG.enableInput();
        }
        if (GameCanvas.isKeyPressed(80) || GameCanvas.isKeyPressed(65)) {
            if (linkUrl != null) {
                openLink();
            }
        }
        return false;
    }


    private void openLink() {
        if (config.containsKey("moregames.url")) {
            linkUrl = (String) config.get("moregames.url");
        }
        try {
            // 平台要求先退出，或配置了强制退出时，关闭应用
            if (!((MIDlet) updateCanvas).platformRequest(linkUrl) && !forceQuit) {
                return;
            }
            HG.app.destroyApp(false);
        } catch (Exception ignored) {
        }
    }
    /** 
     * 选择当前游戏，加载对应内容或打开相关链接。
     */
    public final void select() {
        if (loaded) {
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
