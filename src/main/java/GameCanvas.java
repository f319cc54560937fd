import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas 
extends FullCanvas 
implements Runnable, PlayerListener {
    public static int spellCount = 0;
    public static int selectedSpell = -1;
    public static int maxCursor = 6;
    private boolean running = true;
    private Thread thread;
    private boolean bKeyLock = false;

    public static byte screenState = 0;
    // state that was active before the current one
    public static byte previousState = 0;

    public int cursor = 0;

    public static int counter = 0;
    public static byte fadeCounter = 0;

    public String[] pauseMenu = new String[]{"继续游戏", "音乐　　", "游戏帮助", "退出游戏"};
    public String[] toggleLabels = new String[]{"　　　开", "　　　关"};
    public String[] mainMenu = new String[]{"开始游戏", "继续游戏", "游戏设置", "帮    助", "关    于", "退出游戏"};

    public GameEngine session;

    public byte savedCursor;

    public static byte musicIndex = 1;
    public static byte difficulty = 0;
    public static byte textTimer;
    public static byte textPage;

    public int[] keyInputs = new int[]{0, 0, 0, 0, 0};
    public int lastDigit = 0;
    public String[] rawCodes;
    // the chant code of each spell 0-6, as the spell book shows it
    public static final String[] spellCodes = new String[]{"153585", "178935", "278925", "152535", "712395", "123285", "248625"};
    public int matchIndex = -1;
    public String[] digitCodes;
    public String inputBuffer = "";
    private static final String[] creditsText = new String[]{
            "发行商：示例-", "中国地区发行商", "电话：000-", "00000000-000", "网址：www.", "publisher.example", "邮箱：support", "@publisher.example"};
    public static final String[] helpText = new String[]{
            "玩家指南：　　", "本款创意游戏的", "大体操作和普通", "游戏一样，都是", "左右方向键盘或", "４、６键控制角", "色移动，上键或", "２键跳跃，１、", "３键斜跳。游戏",  "中，按５键，角", "色可释放各类不", "同的魔法。按７", "键，可以调出魔", "法卷轴。在魔法", "卷轴中，玩家可", "以选择或者吟唱", "新的咒语来切换", "当前魔法。具体", "的咒语可以在魔", "法卷轴中查到。", "每个关卡中都拥", "有固定数目的果", "实、世界遗族，", "想办法收集齐达", "到完美过关将是", "玩家的最高目的" };

    private int pageCount;
    public int animFrame;
    public byte phase;
    // 1 while music is switched off
    public static byte musicOff = 1;
    public static Player musicPlayer;

    public GameCanvas(Midlet midlet) {
        this.setState((byte)0);
        Display.getDisplay(midlet).setCurrent(this);
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void showNotify() {
        this.resumeMusic();
        this.tick();
        this.repaint();
    }

    public void hideNotify() {
        GameCanvas.pauseMusic();
        if (screenState == 4) {
            screenState = 6;
        }
    }

    public void run() {
        while (this.running) {
            long time = System.currentTimeMillis();
            if (!this.bKeyLock) {
                this.tick();
                this.repaint();
                this.serviceRepaints();
            }
            time = System.currentTimeMillis() - time;
            if (time < 90L) {
                try {
                    Thread.sleep(90L - time);
                }
                catch (InterruptedException interruptedException) {
                }
            }
        }
    }

    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        switch (screenState) {
            case 0: {
                graphics.drawImage(GameSave.images[0], 0, 0, 0);
                break;
            }
            case 1: {
                this.drawSortedSprites(graphics);
                this.drawCover(graphics);
                break;
            }
            case 2: {
                this.drawLoadingBar(graphics);
                break;
            }
            case 3: {
                this.clearScreen(graphics, 0xFFFFFF);
                this.fadeTransition(graphics, 1, (byte)4);
                break;
            }
            case 4: {
                if (!this.session.player.stopped) {
                    this.session.update();
                }
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                break;
            }
            case 5: {
                this.fadeTransition(graphics, -1, (byte)1);
                break;
            }
            case 6: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawMainMenu(graphics);
                break;
            }
            case 7: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawTextBox(graphics, 0);
                break;
            }
            case 8: {
                this.clearScreen(graphics, 0);
                this.session.update();
                this.advanceIntro();
                this.session.paint(graphics);
                break;
            }
            case 9: {
                this.drawSortedSprites(graphics);
                this.drawContinueDialog(graphics);
                break;
            }
            case 10: {
                this.drawSortedSprites(graphics);
                this.drawSettings(graphics);
                break;
            }
            case 11: {
                this.drawSortedSprites(graphics);
                this.drawHelpPageText(graphics);
                break;
            }
            case 12: {
                this.drawSortedSprites(graphics);
                this.drawCredits(graphics);
                break;
            }
            case 13: {
                this.drawSortedSprites(graphics);
                this.drawChapter(graphics);
                break;
            }
            case 14: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawChantMenu(graphics);
                break;
            }
            case 15: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawTileGrid(graphics, 50, 70);
                this.drawConnectors(graphics, 55, 75);
                break;
            }
            case 16: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawMagicDetail(graphics);
                break;
            }
            case 17: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                break;
            }
            case 18: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                break;
            }
            case 19: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawTextBox(graphics, 1);
                break;
            }
            case 20: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawTextBox(graphics, 2);
                break;
            }
            case 21: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawTextBox(graphics, 3);
                break;
            }
            case 22: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                break;
            }
            case 23: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawTextBox(graphics, 4);
                break;
            }
            case 24: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawPanel(graphics);
                break;
            }
            case 25: {
                this.session.paint(graphics);
                this.drawSortedSprites(graphics);
                this.drawHelpPage(graphics);
                break;
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (screenState == 4) {
            this.session.keyReleased(keyCode);
        }
    }

    public void keyPressed(int keyCode) {
        this.bKeyLock = true;
        switch (screenState) {
            case 1: {
                this.onMenuKey(keyCode);
                break;
            }
            case 4: {
                this.onInGameKey(keyCode);
                break;
            }
            case 6: {
                this.onPauseKey(keyCode);
                break;
            }
            case 7: {
                this.onDialogKey(keyCode);
                break;
            }
            case 9: {
                this.onSettingsKey(keyCode);
                break;
            }
            case 10: {
                this.onAudioKey(keyCode);
                break;
            }
            case 11: {
                this.onPageKey(keyCode);
                break;
            }
            case 12: {
                this.onScrollKey(keyCode);
                break;
            }
            case 13: {
                this.onSlotKey(keyCode);
                break;
            }
            case 14: {
                this.onStartKey(keyCode);
                break;
            }
            case 15: {
                this.onDigitKey(keyCode);
                break;
            }
            case 16: {
                this.onHelpKey(keyCode);
                break;
            }
            case 19: {
                this.onSpellKey(keyCode);
                break;
            }
            case 20: {
                this.onRecipeKey(keyCode);
                break;
            }
            case 21: {
                this.onMagicKey(keyCode);
                break;
            }
            case 23: {
                this.onChantKey(keyCode);
                break;
            }
            case 24: {
                this.onAnswerKey(keyCode);
                break;
            }
            case 25: {
                this.onPageKey(keyCode);
                break;
            }
        }
        this.bKeyLock = false;
    }

    public final void tick() {
        switch (screenState) {
            case 0: {
                if (++this.cursor > 10) {
                    this.setState((byte)1);
                }
                break;
            }
            case 2: {
                this.repaint();
                this.session = new GameEngine();
                this.session.loadLevel();
                this.setState((byte)3);
                break;
            }
            case 5: {
                this.session.clearAll();
                GameSave.releaseSubImages();
                break;
            }
            case 8: {
                ++GameEngine.levelIndex;
                if (GameEngine.levelIndex == LevelData.levelCount) {
                    this.session.clearAll();
                    GameSave.releaseSubImages();
                    this.setState((byte)1);
                    GameEngine.levelIndex = 0;
                    GameSave.saveRank(true);
                    GameSave.hasSave = false;
                    break;
                }
                this.session.clearAll();
                GameSave.releaseSubImages();
                this.setState((byte)2);
                break;
            }
            case 17: {
                if (this.phase-- <= 0) {
                    this.phase = 0;
                    this.setState((byte)4);
                    this.session.player.clearAllKeys();
                }
                break;
            }
            case 18: {
                if (this.phase++ >= 5) {
                    this.phase = 5;
                    if (this.session.player.triggerType == 0) {
                        this.setState((byte)19);
                    } else if (this.session.player.triggerType == 3) {
                        this.setState((byte)7);
                    } else if (this.session.player.triggerType == 5) {
                        this.setState((byte)20);
                    } else if (this.session.player.triggerType == 6) {
                        this.setState((byte)23);
                    } else {
                        this.setState((byte)21);
                    }
                    this.session.player.clearAllKeys();
                }
                break;
            }
            case 22: {
                if (this.phase-- <= 0) {
                    this.phase = 0;
                    this.setState((byte)4);
                    this.session.player.clearAllKeys();
                }
                break;
            }
            case 24: {
                if (this.session.levelIndex == 5) {
                    this.savedCursor = (byte)this.cursor;
                    break;
                }
                this.savedCursor = this.session.levelIndex;
                break;
            }
        }
    }

    public final void setState(byte state) {
        switch (state) {
            case 0: {
                GameSave.loadImage((byte)0);
                break;
            }
            case 1: {
                this.playMusic(3);
                GameSave.releaseImage((byte)0);
                GameSave.loadImage((byte)1);
                GameSave.loadImage((byte)7);
                GameSave.loadImage((byte)11);
                GameSave.loadImage((byte)12);
                GameSave.loadMapData("/res/mapedit.init.bin");
                if (this.session != null) {
                    this.session.clearAll();
                    GameSave.releaseSubImages();
                }
                this.session.levelIndex = 0;
                spellCount = 0;
                selectedSpell = -1;
                break;
            }
            case 2: {
                MapView.loadProgress = 0;
                break;
            }
            case 5: {
                MapView.loadProgress = 0;
                break;
            }
            case 9: {
                GameSave.loadGame();
                GameSave.loadRank();
                if (GameSave.hasSave && this.session.levelIndex != 0) {
                    this.setState((byte)2);
                }
                break;
            }
            case 13: {
                GameSave.loadGame();
                break;
            }
            case 14: {
                this.clearCodes();
                break;
            }
            case 15: {
                for (int i = 0; i < 5; ++i) {
                    this.keyInputs[i] = 0;
                }
                GameSave.loadImage((byte)13);
                this.loadCodes();
                break;
            }
            case 17: {
                this.session.player.state = 0;
                break;
            }
            case 22: {
                if (this.session.player.nameIndex == 0) {
                    this.session.player.setState(13, 12);
                    break;
                }
                if (this.session.player.nameIndex == 1) {
                    this.session.player.setState(37, 20);
                    break;
                }
                break;
            }
            case 24: {
                for (int i = 0; i < LevelData.lastCounts[this.session.levelIndex].length; ++i) {
                    LevelData.lastCounts[this.session.levelIndex][0] = this.session.pickupHealth;
                    LevelData.lastCounts[this.session.levelIndex][1] = this.session.pickupAmmo;
                    LevelData.lastCounts[this.session.levelIndex][2] = this.session.pickupBonus;
                }
                for (int i = 0; i < LevelData.levelStats[this.session.levelIndex].length; ++i) {
                    if (LevelData.levelStats[this.session.levelIndex][2] <= LevelData.lastCounts[this.session.levelIndex][2] && LevelData.levelStats[this.session.levelIndex][1] <= LevelData.lastCounts[this.session.levelIndex][1] && LevelData.levelStats[this.session.levelIndex][0] <= LevelData.lastCounts[this.session.levelIndex][0]) {
                        LevelData.levelStats[this.session.levelIndex][0] = LevelData.lastCounts[this.session.levelIndex][0];
                        LevelData.levelStats[this.session.levelIndex][1] = LevelData.lastCounts[this.session.levelIndex][1];
                        LevelData.levelStats[this.session.levelIndex][2] = LevelData.lastCounts[this.session.levelIndex][2];
                    }
                }
                GameSave.saveGame();
                break;
            }
        }
        this.cursor = 0;
        previousState = screenState;
        screenState = state;
    }

    // true when every chapter's values match the solution
    public boolean isAnswerCorrect() {
        if (LevelData.solution[0][0] == LevelData.levelStats[0][0] && LevelData.solution[0][1] == LevelData.levelStats[0][1] && LevelData.solution[0][2] == LevelData.levelStats[0][2] && LevelData.solution[1][0] == LevelData.levelStats[1][0] && LevelData.solution[1][1] == LevelData.levelStats[1][1] && LevelData.solution[1][2] == LevelData.levelStats[1][2] && LevelData.solution[2][0] == LevelData.levelStats[2][0] && LevelData.solution[2][1] == LevelData.levelStats[2][1] && LevelData.solution[2][2] == LevelData.levelStats[2][2] && LevelData.solution[3][0] == LevelData.levelStats[3][0] && LevelData.solution[3][1] == LevelData.levelStats[3][1] && LevelData.solution[3][2] == LevelData.levelStats[3][2] && LevelData.solution[4][0] == LevelData.levelStats[4][0] && LevelData.solution[4][1] == LevelData.levelStats[4][1] && LevelData.solution[4][2] == LevelData.levelStats[4][2] && LevelData.solution[5][0] == LevelData.levelStats[5][0] && LevelData.solution[5][1] == LevelData.levelStats[5][1] && LevelData.solution[5][2] == LevelData.levelStats[5][2]) {
            return true;
        }
        return false;
    }

    private void onMenuKey(int key) {
        switch (key) {
            case -6: 
            case -5: 
            case KEY_NUM5: {
                switch (this.cursor) {
                    case 0: {
                        this.setState((byte)13);
                        break;
                    }
                    case 1: {
                        this.setState((byte)9);
                        break;
                    }
                    case 2: {
                        this.setState((byte)10);
                        break;
                    }
                    case 3: {
                        this.setState((byte)11);
                        break;
                    }
                    case 4: {
                        this.setState((byte)12);
                        break;
                    }
                    case 5: {
                        this.setState((byte)-1);
                        this.running = false;
                        GameCanvas.stopMusic();
                        Midlet.quit();
                        break;
                    }
                }
                this.cursor = 0;
                break;
            }
            case -4: {
                if (this.cursor >= this.mainMenu.length - 1) {
                    this.cursor = 0;
                    break;
                }
                ++this.cursor;
                break;
            }
            case -3: {
                if (this.cursor <= 0) {
                    this.cursor = this.mainMenu.length - 1;
                    break;
                }
                --this.cursor;
                break;
            }
        }
    }

    private void onSettingsKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)1);
                break;
            }
            case -6: 
            case -5: 
            case KEY_NUM5: {
                if (this.cursor == 0) {
                    this.setState((byte)2);
                    break;
                }
                this.setState((byte)1);
                break;
            }
            case -4: {
                this.cursor = this.cursor < 1 ? this.cursor + 1 : 1;
                break;
            }
            case -3: {
                this.cursor = this.cursor > 0 ? this.cursor - 1 : 0;
                break;
            }
        }
    }

    private void onAudioKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)1);
                break;
            }
            case -6: 
            case -5: 
            case KEY_NUM5: {
                musicOff = musicIndex;
                if (musicOff != 0) {
                    GameCanvas.stopMusic();
                }
                this.setState((byte)1);
                break;
            }
            case -4: {
                if (this.cursor == 0) {
                    difficulty = difficulty < 2 ? ++difficulty : (byte)0;
                    break;
                }
                musicIndex = musicIndex < 1 ? ++musicIndex : (byte)0;
                break;
            }
            case -3: {
                if (this.cursor == 0) {
                    difficulty = difficulty > 0 ? --difficulty : (byte)2;
                    break;
                }
                musicIndex = musicIndex > 0 ? --musicIndex : (byte)1;
                break;
            }
            case -2: {
                this.cursor = this.cursor > 0 ? this.cursor - 1 : 1;
                break;
            }
            case -1: {
                this.cursor = this.cursor < 1 ? this.cursor + 1 : 0;
                break;
            }
        }
    }

    private void onPageKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState(previousState == 6 ? (byte)6 : 1);
                break;
            }
            case -2: {
                this.cursor = this.cursor < this.pageCount - 1 ? ++this.cursor : this.pageCount - 1;
                break;
            }
            case -1: {
                this.cursor = this.cursor > 0 ? --this.cursor : 0;
            }
        }
    }

    private void onScrollKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)1);
                break;
            }
            case -2: {
                this.cursor = this.cursor < this.pageCount - 1 ? ++this.cursor : this.pageCount - 1;
                break;
            }
            case -1: {
                this.cursor = this.cursor > 0 ? --this.cursor : 0;
            }
        }
    }

    private void onAnswerKey(int key) {
        switch (key) {
            case -5: 
            case -6: 
            case KEY_NUM5: {
                if (this.session.levelIndex == 5) {
                    if (++this.cursor > 4) {
                        if (this.isAnswerCorrect()) {
                            this.session.player.triggerType = 6;
                            this.session.player.labelIndex = 0;
                            this.setState((byte)18);
                            break;
                        }
                        this.session.player.triggerType = 6;
                        this.session.player.labelIndex = 1;
                        this.setState((byte)18);
                    }
                    break;
                }
                this.setState((byte)8);
            }
        }
    }

    private void onSlotKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)1);
                break;
            }
            case -6: 
            case -5: 
            case KEY_NUM5: {
                this.session.levelIndex = (byte)this.cursor;
                this.setState((byte)2);
                break;
            }
            case -2: {
                int limit = this.session.levelIndex == 5 ? 4 : this.session.levelIndex;
                this.cursor = this.cursor < limit ? this.cursor + 1 : limit;
                break;
            }
            case -1: {
                this.cursor = this.cursor > 0 ? this.cursor - 1 : 0;
                break;
            }
        }
    }

    private void onInGameKey(int key) {
        this.session.keyPressed(key);
        switch (key) {
            case -7: {
                this.setState((byte)6);
                break;
            }
            case KEY_NUM7: {
                this.setState((byte)14);
                break;
            }
        }
    }

    private void onDialogKey(int key) {
        if (key == -5 || key == -6 || key == KEY_NUM5) {
            int charsPerLine = 20;
            int lineCount = (LevelData.texts[this.session.levelIndex][this.session.player.textIndex].length() + charsPerLine - 1) / charsPerLine;
            if (++textTimer >= lineCount) {
                textTimer = 0;
                if (++textPage >= this.session.player.textIndex) {
                    this.session.player.clearAllKeys();
                    this.setState((byte)17);
                }
            }
        }
    }

    private void onRecipeKey(int key) {
        if (key == -5 || key == -6 || key == KEY_NUM5) {
            int charsPerLine = 20;
            int lineCount = (LevelData.dialogs[this.session.player.dialogIndex].length() + charsPerLine - 1) / charsPerLine;
            if (++textTimer >= lineCount) {
                textTimer = 0;
                if (++textPage >= this.session.player.dialogIndex) {
                    this.session.player.clearAllKeys();
                    this.setState((byte)24);
                }
            }
        }
    }

    private void onSpellKey(int key) {
        if (key == -5 || key == -6 || key == KEY_NUM5) {
            int charsPerLine = 20;
            int lineCount = (LevelData.lines[this.session.levelIndex][this.session.player.lineIndex].length() + charsPerLine - 1) / charsPerLine;
            if (++textTimer >= lineCount) {
                textTimer = 0;
                if (++textPage >= this.session.player.lineIndex) {
                    this.session.player.clearAllKeys();
                    this.setState((byte)17);
                }
            }
        }
    }

    private void onChantKey(int key) {
        if (key == -5 || key == -6 || key == KEY_NUM5) {
            int charsPerLine = 20;
            int lineCount = (LevelData.labels[this.session.player.labelIndex].length() + charsPerLine - 1) / charsPerLine;
            if (++textTimer >= lineCount) {
                textTimer = 0;
                if (++textPage >= this.session.player.attackDamage) {
                    this.session.player.clearAllKeys();
                    this.setState((byte)5);
                }
            }
        }
    }

    private void onMagicKey(int key) {
        if (key == -5 || key == -6 || key == KEY_NUM5) {
            int charsPerLine = 20;
            int lineCount = (LevelData.names[this.session.player.nameIndex].length() + charsPerLine - 1) / charsPerLine;
            if (++textTimer >= lineCount) {
                textTimer = 0;
                if (++textPage >= this.session.player.nameIndex) {
                    this.session.player.clearAllKeys();
                    this.setState((byte)22);
                }
            }
        }
    }

    private void onStartKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)4);
                break;
            }
            case -6: 
            case -5: 
            case KEY_NUM5: {
                switch (this.cursor) {
                    case 0: {
                        if (spellCount != 0) {
                            this.setState((byte)15);
                        }
                        return;
                    }
                    case 1: {
                        this.setState((byte)16);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case -2: 
            case KEY_NUM8: {
                this.cursor = this.cursor >= 1 ? 0 : this.cursor + 1;
                break;
            }
            case -1: 
            case KEY_NUM2: {
                this.cursor = this.cursor <= 0 ? 1 : this.cursor - 1;
                break;
            }
        }
    }

    private void onPauseKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)4);
                break;
            }
            case -6: 
            case -5: 
            case KEY_NUM5: {
                switch (this.cursor) {
                    case 0: {
                        this.setState((byte)4);
                        break;
                    }
                    case 1: {
                        if (musicOff == 0) {
                            musicOff = 1;
                        } else {
                            musicOff = 0;
                        }
                        if (musicOff != 0) {
                            GameCanvas.stopMusic();
                        } else {
                            this.playMusic(this.session.levelIndex);
                        }
                        this.cursor = 0;
                        break;
                    }
                    case 2: {
                        this.setState((byte)25);
                        break;
                    }
                    case 3: {
                        this.setState((byte)1);
                        break;
                    }
                }
                break;
            }
            case -2: 
            case KEY_NUM8: {
                this.cursor = this.cursor >= this.pauseMenu.length - 1 ? 0 : this.cursor + 1;
                break;
            }
            case -1: 
            case KEY_NUM2: {
                this.cursor = this.cursor <= 0 ? this.pauseMenu.length - 1 : this.cursor - 1;
                break;
            }
        }
    }

    private void onDigitKey(int key) {
        this.recordDigit(key);
        this.checkCode(key);
    }

    private void onHelpKey(int key) {
        switch (key) {
            case -11: 
            case -7: {
                this.setState((byte)14);
                break;
            }
            case -2: 
            case KEY_NUM8: {
                this.cursor = this.cursor >= maxCursor ? maxCursor : this.cursor + 1;
                break;
            }
            case -1: 
            case KEY_NUM2: {
                this.cursor = this.cursor <= 0 ? 0 : this.cursor - 1;
                break;
            }
        }
    }

    // stores the pressed digit key (1-9) in the first free input slot
    public void recordDigit(int key) {
        if (key == 0) {
            return;
        }
        if (key < KEY_NUM1 || key > KEY_NUM9) {
            return;
        }
        for (int i = 0; i < 5; ++i) {
            if (this.keyInputs[i] != 0) continue;
            switch (key) {
                case KEY_NUM1: {
                    this.lastDigit = 1;
                    break;
                }
                case KEY_NUM2: {
                    this.lastDigit = 2;
                    break;
                }
                case KEY_NUM3: {
                    this.lastDigit = 3;
                    break;
                }
                case KEY_NUM4: {
                    this.lastDigit = 4;
                    break;
                }
                case KEY_NUM5: {
                    this.lastDigit = 5;
                    break;
                }
                case KEY_NUM6: {
                    this.lastDigit = 6;
                    break;
                }
                case KEY_NUM7: {
                    this.lastDigit = 7;
                    break;
                }
                case KEY_NUM8: {
                    this.lastDigit = 8;
                    break;
                }
                case KEY_NUM9: {
                    this.lastDigit = 9;
                    break;
                }
            }
            this.keyInputs[i] = this.lastDigit;
            return;
        }
    }

    // appends the key code and compares the input with the unlocked spell codes
    public void checkCode(int key) {
        this.inputBuffer = this.inputBuffer + key;
        byte misses = 0;
        for (int i = 0; i < spellCount; ++i) {
            if (!this.inputBuffer.equals(this.digitCodes[i])) {
                if (this.digitCodes[i].indexOf(this.inputBuffer, 0) == -1) {
                    ++misses;
                }
                continue;
            }
            this.matchIndex = i;
            this.inputBuffer = "";
            switch (i) {
                case 0: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 0;
                    break;
                }
                case 1: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 1;
                    break;
                }
                case 2: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 2;
                    break;
                }
                case 3: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 3;
                    break;
                }
                case 4: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 4;
                    break;
                }
                case 5: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 5;
                    break;
                }
                case 6: {
                    this.session.player.nameIndex = 0;
                    this.setState((byte)21);
                    selectedSpell = 6;
                    break;
                }
            }
            return;
        }
        if (misses == spellCount) {
            this.inputBuffer = "";
            this.session.player.nameIndex = 1;
            this.setState((byte)21);
        }
    }

    public void clearCodes() {
        this.digitCodes = null;
        this.rawCodes = null;
    }

    // replaces each digit 1-9 with its key code ("1" -> "49")
    public String encodeDigits(String code) {
        String keys = "";
        for (int i = 0; i < code.length(); ++i) {
            String digit = String.valueOf(code.charAt(i));
            if (digit.equals("1")) {
                digit = "49";
            } else if (digit.equals("2")) {
                digit = "50";
            } else if (digit.equals("3")) {
                digit = "51";
            } else if (digit.equals("4")) {
                digit = "52";
            } else if (digit.equals("5")) {
                digit = "53";
            } else if (digit.equals("6")) {
                digit = "54";
            } else if (digit.equals("7")) {
                digit = "55";
            } else if (digit.equals("8")) {
                digit = "56";
            } else if (digit.equals("9")) {
                digit = "57";
            }
            keys = keys + digit;
        }
        return keys;
    }

    public void loadCodes() {
        this.rawCodes = spellCodes;
        this.matchIndex = -1;
        this.inputBuffer = "";
        if (this.digitCodes == null) {
            this.digitCodes = new String[spellCount];
            for (int i = 0; i < spellCount; ++i) {
                this.digitCodes[i] = this.encodeDigits(this.rawCodes[i]);
            }
        }
    }

    private void drawCover(Graphics graphics) {
        this.clearScreen(graphics, 0);
        graphics.drawImage(GameSave.images[1], 0, 0, 20);
        graphics.setColor(0xFF7C00);
        graphics.drawString(this.mainMenu[this.cursor], 88, 201, 33);
    }

    private void drawChapter(Graphics graphics) {
        this.drawBackdrop(graphics);
        graphics.setClip(48, 70, 19, 18);
        graphics.drawImage(GameSave.images[12], 48, 70, 20);
        graphics.setClip(48, 100, 17, 18);
        graphics.drawImage(GameSave.images[12], 29, 100, 20);
        graphics.setClip(48, 130, 15, 18);
        graphics.drawImage(GameSave.images[12], 12, 130, 20);
        for (int i = 0; i < LevelData.solution[this.cursor].length; ++i) {
            GameCanvas.drawNumber(graphics, LevelData.levelStats[this.cursor][i], 88, 59 + i * 30);
            graphics.setClip(103, 73 + i * 30, 8, 20);
            graphics.drawImage(GameSave.images[12], 23, 62 + i * 30, 20);
            GameCanvas.drawNumber(graphics, LevelData.solution[this.cursor][i], 123, 59 + i * 30);
        }
        String[] chapterNames = new String[]{"序章", "春之章", "夏之章", "秋之章", "冬之章", "夜之章"};
        graphics.setColor(0xFFFFFF);
        graphics.drawString(chapterNames[this.cursor], 88, 59, 33);
        this.drawArrows(graphics, (this.session.levelIndex == 5 ? 4 : this.session.levelIndex) + 1);
    }

    private void drawPanel(Graphics graphics) {
        graphics.drawImage(GameSave.images[7], this.session.camera.cameraX + 15, this.session.camera.cameraY + 30, 20);
        graphics.setClip(this.session.camera.cameraX + 48, this.session.camera.cameraY + 70, 19, 18);
        graphics.drawImage(GameSave.images[12], this.session.camera.cameraX + 88 - 40, this.session.camera.cameraY + 104 - 34, 20);
        graphics.setClip(this.session.camera.cameraX + 48, this.session.camera.cameraY + 100, 17, 18);
        graphics.drawImage(GameSave.images[12], this.session.camera.cameraX + 29, this.session.camera.cameraY + 100, 20);
        graphics.setClip(this.session.camera.cameraX + 48, this.session.camera.cameraY + 130, 15, 18);
        graphics.drawImage(GameSave.images[12], this.session.camera.cameraX + 12, this.session.camera.cameraY + 130, 20);
        for (int i = 0; i < LevelData.solution[this.savedCursor].length; ++i) {
            if (this.session.levelIndex == 5) {
                GameCanvas.drawNumber(graphics, LevelData.levelStats[this.savedCursor][i], this.session.camera.cameraX + 88, this.session.camera.cameraY + (59 + i * 30));
            } else {
                GameCanvas.drawNumber(graphics, LevelData.lastCounts[this.savedCursor][i], this.session.camera.cameraX + 88, this.session.camera.cameraY + (59 + i * 30));
            }
            graphics.setClip(this.session.camera.cameraX + 103, this.session.camera.cameraY + (73 + i * 30), 8, 20);
            graphics.drawImage(GameSave.images[12], this.session.camera.cameraX + 23, this.session.camera.cameraY + (62 + i * 30), 20);
            GameCanvas.drawNumber(graphics, LevelData.solution[this.savedCursor][i], this.session.camera.cameraX + 123, this.session.camera.cameraY + (59 + i * 30));
        }
        String[] chapterNames = new String[]{"序章", "春之章", "夏之章", "秋之章", "冬之章", "夜之章"};
        graphics.setClip(this.session.camera.cameraX, this.session.camera.cameraY, 176, 208);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(chapterNames[this.savedCursor], this.session.camera.cameraX + 88, this.session.camera.cameraY + 59, 33);
    }

    private void drawLoadingBar(Graphics graphics) {
        this.clearScreen(graphics, 0);
        GameSave.drawOutlinedText(graphics, "加载中，请等候..." + MapView.loadProgress + "%", 88, 104, 17, 14876795, 16777215);
        graphics.setColor(14876795);
        graphics.fillRect(55, 188, MapView.loadProgress * 2 / 3, 2);
    }

    private void drawContinueDialog(Graphics graphics) {
        this.drawBackdrop(graphics);
        GameSave.drawText(graphics, "继 续 游 戏", 88, 84, 17, 0xFF0000);
        GameSave.drawText(graphics, "确认", 68, 114, 17, 0xFF0000);
        GameSave.drawText(graphics, "取消", 108, 114, 17, 0xFF0000);
        graphics.drawImage(GameSave.images[11], 48 + this.cursor * 40, 117, 20);
    }

    private void drawSettings(Graphics graphics) {
        String[] difficultyLabels = new String[]{"<容易>", "<一般>", "<困难>"};
        String[] musicLabels = new String[]{"<开>", "<关>"};
        this.drawBackdrop(graphics);
        GameSave.drawText(graphics, "游 戏 设 置", 88, 69, 17, 0xFF0000);
        GameSave.drawText(graphics, "难度设置", 73, 87, 17, 0xFF0000);
        if (this.cursor == 0) {
            GameSave.drawText(graphics, difficultyLabels[difficulty], 88, 104, 20, 0xFFFF00);
        } else {
            GameSave.drawText(graphics, difficultyLabels[difficulty], 88, 104, 20, 0xFF0000);
        }
        GameSave.drawText(graphics, "音乐设置", 73, 121, 17, 0xFF0000);
        if (this.cursor == 0) {
            GameSave.drawText(graphics, musicLabels[musicIndex], 88, 138, 20, 0xFF0000);
        } else {
            GameSave.drawText(graphics, musicLabels[musicIndex], 88, 138, 20, 0xFFFF00);
        }
    }

    private void fadeTransition(Graphics graphics, int direction, byte nextState) {
        if (fadeCounter == 0) {
            if (direction > 0) {
                fadeCounter = (byte)25;
            } else if (direction < 0) {
                fadeCounter = (byte)1;
            }
        }
        if (direction > 0) {
            if (--fadeCounter <= 0) {
                this.setState(nextState);
                fadeCounter = (byte)0;
                return;
            }
        } else if (direction < 0 && ++fadeCounter >= 25) {
            this.setState(nextState);
            fadeCounter = 0;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            return;
        }
        int color = Math.abs(fadeCounter) * 10 << 24;
        DirectUtils.getDirectGraphics(graphics).fillPolygon(new int[]{0, 176, 176, 0}, 0, new int[]{0, 0, 208, 208}, 0, 4, color);
    }

    private void drawMainMenu(Graphics graphics) {
        graphics.drawImage(GameSave.images[7], this.session.camera.cameraX + 15, this.session.camera.cameraY + 30, 20);
        for (int i = 0; i < 4; ++i) {
            GameSave.drawOutlinedText(graphics, this.pauseMenu[i], this.session.camera.cameraX + 88, this.session.camera.cameraY + (18 * (i + 1) + 55), 17, 255, this.cursor == i ? 0xFF0000 : 0xFFFFFF);
            GameSave.drawOutlinedText(graphics, this.toggleLabels[musicOff], this.session.camera.cameraX + 88, this.session.camera.cameraY + 90, 17, 255, this.cursor == 1 ? 0xFF0000 : 0xFFFFFF);
        }
    }

    private void drawChantMenu(Graphics graphics) {
        graphics.drawImage(GameSave.images[7], this.session.camera.cameraX + 15, this.session.camera.cameraY + 30, 20);
        GameSave.drawOutlinedText(graphics, "吟 唱 魔 法", this.session.camera.cameraX + 88, this.session.camera.cameraY + 84, 17, 255, 0xFFFFFF);
        GameSave.drawOutlinedText(graphics, "查 询 魔 法", this.session.camera.cameraX + 88, this.session.camera.cameraY + 114, 17, 255, 0xFFFFFF);
        graphics.setClip(this.session.camera.cameraX + 0, this.session.camera.cameraY + 0, 176, 208);
        graphics.drawImage(GameSave.images[11], this.session.camera.cameraX + 48, this.session.camera.cameraY + 89 + this.cursor * 30, 20);
    }

    private void drawTileGrid(Graphics graphics, int x, int y) {
        int cellWidth = 11;
        int cellHeight = 11;
        graphics.drawImage(GameSave.images[7], this.session.camera.cameraX + 15, this.session.camera.cameraY + 30, 20);
        for (int i = 0; i < 9; ++i) {
            graphics.setClip(this.session.camera.cameraX + (
                    x + i % 3 * cellWidth + i % 3 * 20), this.session.camera.cameraY + (y + i / 3 * cellHeight + i / 3 * 20), cellWidth, cellHeight);
            graphics.drawImage(GameSave.images[13], this.session.camera.cameraX + (
                    x + i % 3 * cellWidth - i * cellWidth + i % 3 * 20), this.session.camera.cameraY + (y + i / 3 * cellHeight + i / 3 * 20), 0);
        }
    }

    private void drawMagicDetail(Graphics graphics) {
        graphics.drawImage(GameSave.images[7], this.session.camera.cameraX + 15, this.session.camera.cameraY + 30, 20);
        String[][] spellTexts = new String[][]{
        	{"冰箭术　", "吟唱口诀"}, {"火焰术　", "吟唱口诀"}, 
            {"石肤术　", "吟唱口诀"}, {"翔空术　", "吟唱口诀"}, 
            {"瞬移术　", "吟唱口诀"}, {"木偶术　", "吟唱口诀"}, 
            {"团球术　", "吟唱口诀"}};
        GameSave.drawOutlinedText(graphics, spellTexts[this.cursor][0], this.session.camera.cameraX + 88 - 10, this.session.camera.cameraY + 104 - 40, 17, 255, 0xFFFFFF);
        GameSave.drawOutlinedText(graphics, spellTexts[this.cursor][1], this.session.camera.cameraX + 88 - 10, this.session.camera.cameraY + 104 + 10, 17, 255, 0xFFFFFF);
        GameCanvas.drawNumber(graphics, Integer.parseInt(spellCodes[this.cursor]), this.session.camera.cameraX + 88 + 10, this.session.camera.cameraY + 104 + 10);
        graphics.setClip(this.session.camera.cameraX + 0, this.session.camera.cameraY + 0, 176, 208);
        graphics.drawImage(MapView.tileImages[LevelData.actionFrames[32][this.cursor][0][0]], this.session.camera.cameraX + 88 - 20, this.session.camera.cameraY + 104 - 20, 4 | 0x10);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (this.cursor != 0) {
            directGraphics.drawImage(GameSave.images[11], this.session.camera.cameraX + 176 - 30, this.session.camera.cameraY + 104 + 30, 20, 90);
        }
        if (this.cursor != maxCursor) {
            directGraphics.drawImage(GameSave.images[11], this.session.camera.cameraX + 176 - 30, this.session.camera.cameraY + 104 + 40, 20, 270);
        }
    }

    private void advanceIntro() {
        if (this.session.player.state == 4 || this.session.player.state == 0) {
            this.session.player.facingLeft = false;
            this.session.player.setState(4, 1);
        }
        if (++this.cursor == 30) {
            this.cursor = 0;
            screenState = (byte)5;
        }
    }

    private void drawCredits(Graphics graphics) {
        this.drawBackdrop(graphics);
        int linesPerPage = 6;
        this.pageCount = (creditsText.length - 1) / linesPerPage + 1;
        if (this.cursor >= this.pageCount || this.cursor < 0) {
            this.cursor = (this.cursor + this.pageCount) % this.pageCount;
        }
        int first = this.cursor * linesPerPage;
        graphics.setColor(15790335);
        for (int i = 0; i < linesPerPage && first + i < creditsText.length; ++i) {
            GameSave.drawText(graphics, creditsText[first + i], 35, 60 + i * 16, 20, 0xFF0000);
        }
        this.drawArrows(graphics, this.pageCount);
    }

    private void drawHelpPageText(Graphics graphics) {
        this.drawBackdrop(graphics);
        int linesPerPage = 6;
        this.pageCount = (helpText.length - 1) / linesPerPage + 1;
        if (this.cursor >= this.pageCount || this.cursor < 0) {
            this.cursor = (this.cursor + this.pageCount) % this.pageCount;
        }
        int first = this.cursor * linesPerPage;
        graphics.setColor(15790335);
        for (int i = 0; i < linesPerPage && first + i < helpText.length; ++i) {
            GameSave.drawText(graphics, helpText[first + i], 88, 60 + i * 16, 17, 0xFF0000);
        }
        this.drawArrows(graphics, this.pageCount);
    }

    private void drawHelpPage(Graphics graphics) {
        graphics.drawImage(GameSave.images[7], this.session.camera.cameraX + 15, this.session.camera.cameraY + 30, 20);
        int linesPerPage = 6;
        this.pageCount = (helpText.length - 1) / linesPerPage + 1;
        if (this.cursor >= this.pageCount || this.cursor < 0) {
            this.cursor = (this.cursor + this.pageCount) % this.pageCount;
        }
        int first = this.cursor * linesPerPage;
        graphics.setColor(15790335);
        for (int i = 0; i < linesPerPage && first + i < helpText.length; ++i) {
            GameSave.drawText(graphics, helpText[first + i], this.session.camera.cameraX + 88, this.session.camera.cameraY + (60 + i * 16), 17, 0xFF0000);
        }
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (this.cursor != 0) {
            directGraphics.drawImage(GameSave.images[11], this.session.camera.cameraX + 176 - 30, this.session.camera.cameraY + 104 + 30, 20, 90);
        }
        if (this.cursor != this.pageCount - 1) {
            directGraphics.drawImage(GameSave.images[11], this.session.camera.cameraX + 176 - 30, this.session.camera.cameraY + 104 + 40, 20, 270);
        }
    }

    public void drawTextBox(Graphics graphics, int kind) {
        this.drawDialogFrame(graphics);
        int lineHeight = 20;
        graphics.setColor(0xFFFFFF);
        graphics.setFont(GameSave.fontSmall);
        if (kind == 0) {
            GameSave.drawWrappedText(graphics, LevelData.texts[this.session.levelIndex][this.session.player.textIndex], this.session.camera.cameraX + 10, this.session.camera.cameraY + 208 - (lineHeight << 1) + 2, 166, 36, textTimer);
        } else if (kind == 1) {
            GameSave.drawWrappedText(graphics, LevelData.lines[this.session.levelIndex][this.session.player.lineIndex], this.session.camera.cameraX + 10, this.session.camera.cameraY + 208 - (lineHeight << 1) + 2, 166, 36, textTimer);
        } else if (kind == 2) {
            GameSave.drawWrappedText(graphics, LevelData.dialogs[this.session.player.dialogIndex], this.session.camera.cameraX + 10, this.session.camera.cameraY + 208 - (lineHeight << 1) + 2, 166, 36, textTimer);
        } else if (kind == 3) {
            GameSave.drawWrappedText(graphics, LevelData.names[this.session.player.nameIndex], this.session.camera.cameraX + 10, this.session.camera.cameraY + 208 - (lineHeight << 1) + 2, 166, 36, textTimer);
        } else if (kind == 4) {
            GameSave.drawWrappedText(graphics, LevelData.labels[this.session.player.labelIndex], this.session.camera.cameraX + 10, this.session.camera.cameraY + 208 - (lineHeight << 1) + 2, 166, 36, textTimer);
        }
    }

    public void drawDialogFrame(Graphics graphics) {
        graphics.setColor(16286669);
        graphics.fillRoundRect(this.session.camera.cameraX + 2, this.session.camera.cameraY + 208 - 40, 174, 38, 10, 10);
        graphics.setColor(16331440);
        graphics.drawRoundRect(this.session.camera.cameraX + 1, this.session.camera.cameraY + 208 - 40, 174, 38, 10, 10);
        graphics.drawRoundRect(this.session.camera.cameraX + 3, this.session.camera.cameraY + 208 - 38, 170, 34, 10, 10);
    }

    // draws lines between the consecutively entered grid cells
    public void drawConnectors(Graphics graphics, int x, int y) {
        int[][] cells = new int[][]{{0, 0}, {30, 0}, {60, 0}, {0, 30}, {30, 30}, {60, 30}, {0, 60}, {30, 60}, {60, 60}};
        int cx = this.session.camera.cameraX;
        int cy = this.session.camera.cameraY;
        graphics.setClip(cx + 0, cy + 0, 176, 208);
        for (int i = 0; i < 4; ++i) {
            if (this.keyInputs[i] == 0 || this.keyInputs[i + 1] == 0) continue;
            int[] from = cells[this.keyInputs[i] - 1];
            int[] to = cells[this.keyInputs[i + 1] - 1];
            if (from[0] == to[0]) {
                graphics.drawLine(cx + (x + 1 + from[0]), cy + (y + from[1]), cx + (x + 1 + to[0]), cy + (y + to[1]));
                graphics.drawLine(cx + (x + from[0]), cy + (y + from[1]), cx + (x + to[0]), cy + (y + to[1]));
            } else if (from[1] == to[1]) {
                graphics.drawLine(cx + (x + from[0]), cy + (y + 1 + from[1]), cx + (x + to[0]), cy + (y + 1 + to[1]));
                graphics.drawLine(cx + (x + from[0]), cy + (y + from[1]), cx + (x + to[0]), cy + (y + to[1]));
            } else {
                graphics.drawLine(cx + (x + from[0]), cy + (y + 1 + from[1]), cx + (x + to[0]), cy + (y + 1 + to[1]));
                graphics.drawLine(cx + (x + from[0]), cy + (y + from[1]), cx + (x + to[0]), cy + (y + to[1]));
                graphics.drawLine(cx + (x + from[0]), cy + (y - 1 + from[1]), cx + (x + to[0]), cy + (y - 1 + to[1]));
            }
        }
    }

    // draws a number right-aligned at x using the digit strip image
    public static final void drawNumber(Graphics graphics, int value, int x, int y) {
        String digits = new Integer(value).toString();
        for (int i = digits.length() - 1; i >= 0; --i) {
            int digit = digits.charAt(i) - 48;
            graphics.setClip(x - (digits.length() - 1 - i) * 8, y + 20, 8, 10);
            graphics.drawImage(GameSave.images[12], x - (digits.length() - 1 - i) * 8 - digit * 8, y, 0);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    public void drawBackdrop(Graphics graphics) {
        this.clearScreen(graphics, 0);
        graphics.drawImage(GameSave.images[1], 0, 0, 20);
        graphics.drawImage(GameSave.images[7], 15, 30, 20);
    }

    public void drawArrows(Graphics graphics, int count) {
        ++this.animFrame;
        if (this.animFrame == 2) {
            this.animFrame = 0;
        }
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (this.cursor != 0) {
            directGraphics.drawImage(GameSave.images[11], 88, 152 - this.animFrame, 20, 90);
        }
        if (this.cursor != count - 1) {
            directGraphics.drawImage(GameSave.images[11], 88, 159 + this.animFrame, 20, 270);
        }
    }

    public void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(GameSave.fontSmall);
        graphics.setClip(0, 0, 176, 208);
    }

    private void sortDrawOrder() {
        int shifts = 0;
        for (int i = 1; i < GameSave.spriteOrderCursor; ++i) {
            if (GameSave.spriteLayer[GameSave.spriteOrder[i]] >= GameSave.spriteLayer[GameSave.spriteOrder[i - 1]]) continue;
            int sprite = GameSave.spriteOrder[i];
            int j = i - 1;
            do {
                ++shifts;
                GameSave.spriteOrder[j + 1] = GameSave.spriteOrder[j];
            } while (--j >= 0 && GameSave.spriteLayer[sprite] < GameSave.spriteLayer[GameSave.spriteOrder[j]]);
            GameSave.spriteOrder[j + 1] = sprite;
        }
    }

    private void drawSortedSprites(Graphics graphics) {
        this.sortDrawOrder();
        for (int i = 0; i < GameSave.spriteOrderCursor; ++i) {
            GameSave.drawSlot(graphics, GameSave.spriteOrder[i]);
        }
        GameSave.spriteOrderCursor = 0;
    }

    public final void playMusic(int track) {
        if (musicOff == 1) {
            return;
        }
        try {
            if (track > 6) return;
            String[] tracks = new String[]{"/a.mid", "/a.mid", "/b.mid", "/c.mid", "/d.mid", "/boss.mid"};
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
            }
            musicPlayer = this.createPlayer(tracks[track]);
            musicPlayer.addPlayerListener(this);
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            return;
        }
        catch (MediaException mediaException) {
            return;
        }
    }

    private final Player createPlayer(String path) {
        Player player = null;
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
        }
        catch (MediaException mediaException) {
        }
        catch (IOException iOException) {
        }
        return player;
    }

    private final void resumeMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.start();
            }
            catch (MediaException mediaException) {}
        }
    }

    private final static void pauseMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            }
            catch (MediaException mediaException) {}
        }
    }

    private final static void stopMusic() {
        if (musicPlayer != null) {
            GameCanvas.pauseMusic();
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals("endOfMedia")) {
            try {
                player.setMediaTime(0L);
            }
            catch (MediaException mediaException) {}
        }
    }

    public GameCanvas() {
    }
}
