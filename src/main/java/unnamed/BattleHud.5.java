package unnamed;

import com.iplay.pillowfight.Pillowfight;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class BattleHud {
    private static final int[] bandColors;
    public static final int[] layoutB;
    public static final int[][] palette;

    private static boolean inMenu;

    public static PillowGameScreen game;
    public static char[] player;
    public static Menu highScores;
    public static char[] statusText;
    public static char[][] extraStrings;

    public static boolean confirmed;
    public static boolean cngMode;
    public static String label;
    public static String playerName;

    public static int itemCount;
    public static int pendingReward;
    public static int inputType;
    public static int lastIndex;
    public static int counter2;

    public static void loadSettings(final Pillowfight midlet) {
    	String operatorCommunity = ((MIDlet)midlet).getAppProperty("OPERATORCOMMUNITY");
        ((MIDlet)midlet).getAppProperty("UNITYLANGUAGE");
        String unityDeployed = ((MIDlet)midlet).getAppProperty("UNITYDEPLOYED");
        
        // Only "0" or a missing property means not deployed; any other value, even an empty one,
        // counts as deployed.
        final boolean deployed = unityDeployed != null && !unityDeployed.equals("0");

        inputType = 0;
        
        // The demo build never gets an operator mode, whatever the properties say.
        if (operatorCommunity != null && !PillowGameScreen.demoVersion && deployed)
        {
            if (operatorCommunity.equals("IPC"))
            {
            	inputType = 1;
            }
            else if (operatorCommunity.equals("CNG"))
            {
            	inputType = 2;
            	cngMode = true;
            }
        }
        
    	// True exactly when an operator mode was chosen. It also hides menu item 131 in
    	// buildGameMenu.
    	confirmed = (inputType != 0);

        if (inputType != 0)
        {
            playerName = "";
            label = "";

            RecordStore recordStore = null;
            try
            {
                recordStore = RecordStore.openRecordStore("UNITY", false);
                if (recordStore != null)
                {
                    // each char is stored as two bytes, low byte first
                    byte[] data = recordStore.getRecord(1);
                    if (data != null)
                    {
                        char[] buffer = new char[data.length / 2];
                        for (int n = 0; n < buffer.length; n++)
                        {
                            buffer[n] = (char)((data[n * 2 + 0] & 0xFF) + ((data[n * 2 + 1] & 0xFF) << 8));
                        }
                        playerName = new String(buffer);
                    }
                    // If the store holds only record 1, this throws a RecordStoreException, which
                    // the catch below absorbs, so label stays "" while playerName keeps what was
                    // read.
                    data = recordStore.getRecord(2);
                    if (data != null)
                    {
                        char[] buffer = new char[data.length / 2];
                        for (int n = 0; n < buffer.length; n++) {
                            buffer[n] = (char)((data[n * 2 + 0] & 0xFF) + ((data[n * 2 + 1] & 0xFF) << 8));
                        }
                        label = new String(buffer);
                    }
                }
            }
            catch (RecordStoreNotFoundException ex3)
            {
            }
            catch (RecordStoreException ex2)
            {
            }
            finally
            {
                // When openRecordStore threw, recordStore is still null; the resulting exception
                // from close is swallowed by the catch here.
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) { }
            }
        }
    }

    private static void saveRecords()
    {
        // Once a full store has been hit, saveFailed stays set and every later save is skipped.
        if (!game.saveFailed)
        {
            RecordStore recordStore = null;
            try
            {
                recordStore = RecordStore.openRecordStore("UNITY", true);
                final char[] nick = playerName.toCharArray();
                final char[] loc = label.toCharArray();
                final byte[] nickData = new byte[nick.length * 2];
                final byte[] locData = new byte[loc.length * 2];
                
                for (int i = 0; i < nick.length; ++i)
                {
                    // Same layout that loadSettings reads, low byte first: char 0x0141 becomes
                    // 0x41, 0x01.
                    nickData[i * 2 + 0] = (byte)(nick[i] & 0xFF);
                    nickData[i * 2 + 1] = (byte)(nick[i] >> 8 & 0xFF);
                }
                for (int i = 0; i < loc.length; ++i)
                {
                    locData[i * 2 + 0] = (byte)(loc[i] & 0xFF);
                    locData[i * 2 + 1] = (byte)(loc[i] >> 8 & 0xFF);
                }
                // On an empty store the two addRecord calls get ids 1 and 2, the same ids that
                // loadSettings and the setRecord branch use. The order nick, then loc, must be
                // kept.
                if (recordStore.getNumRecords() < 1)
                {
                    recordStore.addRecord(nickData, 0, nickData.length);
                    recordStore.addRecord(locData, 0, locData.length);
                }
                else
                {
                    recordStore.setRecord(1, nickData, 0, nickData.length);
                    recordStore.setRecord(2, locData, 0, locData.length);
                }
            }
            catch (RecordStoreFullException ex2)
            {
                game.saveFailed = true;
            }
            catch (RecordStoreException ex3)
            {}
            finally
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) { }
            }
        }
    }

    public static final void buildGameMenu(final Menu menu, final int inputType) {
        final int demo = PillowGameScreen.demoVersion ? 1 : 0;
        // The demo forces type 0, so none of the operator items or screens below are built.
        final int type = PillowGameScreen.demoVersion ? 0 : inputType;
        menu.defineItem(8, 18, 3, 2);
        menu.defineItem(11, 23, 3, 20, 1);
        menu.defineItem(9, 19, 8, 7, demo);
        menu.defineItem(10, 21, -1, 18, 1);
        menu.defineItem(12, 22, -1, 34, 1);
        menu.defineItem(62, 20, -1, 16);
        menu.defineItem(13, 25, 13, -1);
        menu.defineItem(14, 32, 19);
        menu.defineItem(65, 29, -1, 24);
        menu.defineItem(66, 28, -1, 25);
        menu.defineItem(15, 30, 4);
        menu.defineItem(86, 31, -1, 32);
        // Item 131 is defined and added under the same condition; keep the two checks in step.
        if (!BattleHud.confirmed && !PillowGameScreen.demoVersion) {
            menu.defineItem(131, 24, -1, 37);
        }
        // Holds the operator entry item (71 or 70); -1 means no operator screens are built.
        int n = -1;
        if (type == 2) {
            n = 71;
            // Operator items run from 76 to 76 + itemCount - 1, with text ids lastIndex + i. For
            // type 1 that is items 76..80 with texts 320..324; for type 2, items 76..85 with texts
            // 373..382.
            BattleHud.itemCount = 10;
            BattleHud.lastIndex = 373;
            menu.defineItem(71, 333, 17);
            menu.defineItem(72, 327, 20);
            menu.defineItem(73, 329, -1, 28);
            menu.defineItem(74, 331, 18, 38);
            menu.defineItem(75, 330, -1, 29);
            menu.defineItem(126, 21, -1, 27);
            menu.defineItem(127, 19, -1, 26);
        }
        else if (type == 1) {
            n = 70;
            BattleHud.itemCount = 5;
            BattleHud.lastIndex = 320;
            menu.defineItem(70, 332, 16);
            menu.defineItem(72, 327, 20);
            menu.defineItem(74, 331, 18, -1);
            menu.defineItem(126, 21, -1, 27);
            menu.defineItem(127, 19, -1, 26);
        }
        menu.defineScreen(2, 9);
        menu.addItem(8);
        menu.addItem(9);
        menu.addItem(62);
        menu.addItem(11);
        menu.addItem(12);
        menu.addItem(10);
        // The catalog entry appears only when a catalog URL is set.
        if (BattleHud.game.catalogUrl != null) {
            menu.addItem(86);
        }
        if (!BattleHud.confirmed && !PillowGameScreen.demoVersion) {
            menu.addItem(131);
        }
        if (n != -1) {
            menu.addItem(n);
        }
        menu.addItem(13);
        menu.addItem(14);
        menu.addItem(65);
        menu.addItem(66);
        menu.addItem(15);
        if (n != -1) {
            for (int i = 0; i < BattleHud.itemCount; ++i) {
                menu.defineItem(76 + i, BattleHud.lastIndex + i, -1, 30);
            }
            menu.defineScreen(18, 331);
            for (int i = 0; i < BattleHud.itemCount; ++i) {
                // Adds the items in reverse: for itemCount 5 the order is 80, 79, 78, 77, 76.
                menu.addItem(76 + BattleHud.itemCount - i - 1);
            }
            menu.defineScreen(20, 327);
            menu.addItem(127);
            menu.addItem(126);
        }
        if (type == 2) {
            menu.defineScreen(17, 333);
            menu.addItem(72);
            menu.addItem(73);
            menu.addItem(74);
            menu.addItem(75);
        }
        else if (type == 1) {
            menu.defineScreen(16, 332);
            menu.addItem(72);
            menu.addItem(74);
        }
    }
    
    public static final void buildMainMenu(final Menu menu) {
        final int n = PillowGameScreen.demoVersion ? 1 : 0;
        menu.defineItem(128, 364, 21, 36, n);
        menu.defineItem(129, 42, -1, 35);
        menu.defineItem(130, 43, -2);
        menu.defineItem(125, 0, 0, -1);
        menu.defineItem(0, 0, -2);
        menu.defineItem(1, -2, -1, 0);
        menu.defineItem(2, -3, -1, 0);
        menu.defineItem(3, -4, -1, 0);
        menu.defineItem(4, -5, -1, 0);
        menu.defineItem(5, -6, -1, 0);
        menu.defineItem(6, 16, -1, 1);
        menu.defineItem(7, 17, -1, 1);
        menu.defineItem(48, 42, -1, 14);
        menu.defineItem(49, 43, -2);
        // The demo defines three level items with their own texts; the full game defines 18 items,
        // 16..33, all sharing text 363. Screen 3 below must add the same set.
        if (PillowGameScreen.demoVersion) {
            menu.defineItem(16, 67, -1, 3);
            menu.defineItem(17, 72, -1, 3);
            menu.defineItem(18, 77, -1, 3);
        }
        else {
            for (int i = 0; i < 18; ++i) {
                menu.defineItem(16 + i, 363, -1, 3, 1);
            }
        }
        menu.defineItem(36, 14, -1, 4);
        menu.defineItem(37, 8, 6, 15);
        menu.defineItem(38, 33, 7, -1);
        menu.defineItem(39, 16, -1, 5);
        menu.defineItem(40, 17, -1, 5);
        menu.defineItem(50, 44, -1, 6);
        menu.defineItem(51, 45, -2, -1);
        menu.defineItem(63, 44, -1, 17);
        menu.defineItem(64, 45, -1, 17);
        // Items 41..69 and screens 8..11, 14 and 15 exist only outside the demo. The screens
        // filled below under the same check rely on this.
        if (!PillowGameScreen.demoVersion) {
            menu.defineItem(41, 35, -1, 8);
            menu.defineItem(42, 36, -1, 9);
            menu.defineItem(43, 38, -1, 10);
            menu.defineItem(44, 39, 10, 11);
            menu.defineItem(45, 40, 11, 12);
            menu.defineItem(47, 33, -1, 13);
            for (int j = 0; j < 5; ++j) {
                // Only the first item of each group of five gets 0 as its last argument; the rest
                // get 1.
                menu.defineItem(52 + j, 53 + j, -1, 19, (j != 0) ? 1 : 0);
            }
            for (int j = 0; j < 5; ++j) {
                menu.defineItem(57 + j, 58 + j, -1, -1, (j != 0) ? 1 : 0);
            }
            if (BattleHud.inputType != 2) {
                menu.defineItem(67, 308, -1, 21);
            }
            else {
                menu.defineItem(67, 309, -1, 21);
            }
            // Text id -99 makes getString build the "name: player" label instead of reading the
            // text table.
            menu.defineItem(69, -99, -1, 23);
            menu.defineItem(68, 314, -1, 22);
            menu.defineScreen(14, 315);
            menu.addItem(67);
            menu.addItem(68);
            menu.defineScreen(15, 316);
            menu.addItem(69);
            menu.addItem(68);
        }
        menu.defineScreen(0, -1);
        menu.addItem(1);
        menu.addItem(2);
        menu.addItem(3);
        menu.addItem(4);
        menu.addItem(5);
        menu.defineScreen(1, 8);
        menu.addItem(6);
        menu.addItem(7);
        menu.defineScreen(4, 11);
        menu.addItem(48);
        menu.addItem(49);
        menu.defineScreen(21, 364);
        menu.addItem(129);
        menu.addItem(130);
        menu.defineScreen(3, 10);
        if (!PillowGameScreen.demoVersion) {
            for (int k = 0; k < 18; ++k) {
                menu.addItem(16 + k);
            }
        }
        else {
        	menu.addItem(16);
        	menu.addItem(17);
        	menu.addItem(18);
        }
        menu.defineScreen(5, 12);
        menu.addItem(36);
        menu.addItem(37);
        menu.addItem(38);
        menu.defineScreen(6, 8);
        menu.addItem(39);
        menu.addItem(40);
        menu.defineScreen(12, 13);
        menu.addItem(63);
        menu.addItem(64);
        if (!PillowGameScreen.demoVersion) {
            menu.defineScreen(8, 34);
            menu.addItem(41);
            menu.addItem(42);
            menu.defineScreen(9, 37);
            menu.addItem(43);
            menu.addItem(44);
            menu.addItem(45);
            menu.addItem(47);
            menu.defineScreen(10, 39);
            for (int k = 0; k < 5; ++k) {
                menu.addItem(52 + k);
            }
            menu.defineScreen(11, 40);
            for (int k = 0; k < 5; ++k) {
                menu.addItem(57 + k);
            }
        }
        menu.defineScreen(7, 300);
        menu.addItem(50);
        menu.addItem(51);
        menu.defineScreen(13, 25);
        menu.addItem(37);
        // Item 125 is left off screen 13 in CNG mode.
        if (!BattleHud.cngMode) {
            menu.addItem(125);
        }
        menu.addItem(128);
    }

    // Draws a two-pixel line on a strip that repeats every 240 pixels, splitting it at the screen edges.
    private static void drawScrollLine(final Graphics graphics, int n, final int n2, final int n3) {
        // With scrollOffset + scrollX = 500 and screenWidth 240, n4 is 20. A segment n = 210, n3 =
        // 40 spans 230..270, so it is drawn there and again 240 pixels to the left at -10..30.
        int n4 = (PillowGameScreen.scrollOffset + BattleHud.game.player.scrollX) % 240;
        int n5 = n + n4 + n3;
        graphics.setColor(11880268);
        if (n5 >= 0) {
            if (n + n4 >= 0) {
                if (n + n4 <= PillowGameScreen.screenWidth) {
                    if (n5 > PillowGameScreen.screenWidth) {
                        graphics.drawLine(n + n4, n2, n5, n2);
                        n -= 240;
                    }
                }
                else {
                    n -= 240;
                }
            }
            else {
                graphics.drawLine(n + n4, n2, n5, n2);
                n += 240;
            }
        }
        else {
            n += 240;
        }
        graphics.drawLine(n + n4, n2, n + n3 + n4, n2);
        graphics.setColor(8204600);
        n4 = (PillowGameScreen.scrollOffset + BattleHud.game.player.scrollX) % 240;
        n5 = n + n4 + n3;
        if (n5 >= 0) {
            if (n + n4 >= 0) {
                if (n + n4 <= PillowGameScreen.screenWidth) {
                    if (n5 > PillowGameScreen.screenWidth) {
                        graphics.drawLine(n + n4, n2 + 1, n5, n2 + 1);
                        n -= 240;
                    }
                }
                else {
                    n -= 240;
                }
            }
            else {
                graphics.drawLine(n + n4, n2 + 1, n5, n2 + 1);
                n += 240;
            }
        }
        else {
            n += 240;
        }
        graphics.drawLine(n + n4, n2 + 1, n + n3 + n4, n2 + 1);
    }

    /**
     * Same wrapping as drawScrollLine, but each of the bandColors.length rows gets its own colour,
     * drawn from the bottom row up.
     */
    private static void drawScrollBands(final Graphics graphics, int n, final int n2, final int n3) {
        int n4 = (PillowGameScreen.scrollOffset + BattleHud.game.player.scrollX) % 240;
        int n5 = n + n4 + n3;
        if (n5 >= 0) {
            if (n + n4 >= 0) {
                if (n + n4 <= PillowGameScreen.screenWidth) {
                    if (n5 > PillowGameScreen.screenWidth) {
                        for (int i = BattleHud.bandColors.length - 1; i >= 0; --i) {
                            graphics.setColor(BattleHud.bandColors[i]);
                            graphics.drawLine(n + n4, n2 + i, n5, n2 + i);
                        }
                        n -= 240;
                    }
                }
                else {
                    n -= 240;
                }
            }
            else {
                for (int j = BattleHud.bandColors.length - 1; j >= 0; --j) {
                    graphics.setColor(BattleHud.bandColors[j]);
                    graphics.drawLine(n + n4, n2 + j, n5, n2 + j);
                }
                n += 240;
            }
        }
        else {
            n += 240;
        }
        for (int k = BattleHud.bandColors.length - 1; k >= 0; --k) {
            graphics.setColor(BattleHud.bandColors[k]);
            graphics.drawLine(n + n4, n2 + k, n + n3 + n4, n2 + k);
        }
    }

    private static int drawSprite(final Graphics graphics, final Image image, final short[] array, int n, int n2, final int n3) {
        final short n4 = array[2];
        // The bits match Graphics.RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2). RIGHT and
        // BOTTOM take precedence over centring. For a width of 30 and HCENTER, x moves left by 15.
        if ((n3 & 0x8) != 0x8) {
            if ((n3 & 0x1) == 0x1) {
                n -= n4 / 2;
            }
        }
        else {
            n -= n4;
        }
        if ((n3 & 0x20) != 0x20) {
            if ((n3 & 0x2) == 0x2) {
                n2 -= array[3] / 2;
            }
        }
        else {
            n2 -= array[3];
        }
        final int n5 = (PillowGameScreen.scrollOffset + BattleHud.game.player.scrollX) % 240;
        if (n + n5 + array[2] >= 0) {
            if (n + n5 >= 0) {
                if (n + n5 <= PillowGameScreen.screenWidth) {
                    if (n + n5 + array[2] > PillowGameScreen.screenWidth) {
                        PillowGameScreen.drawSpriteFromShorts(graphics, image, n + n5, n2, array, 0);
                        n -= 240;
                    }
                }
                else {
                    n -= 240;
                }
            }
            else {
                PillowGameScreen.drawSpriteFromShorts(graphics, image, n + n5, n2, array, 0);
                n += 240;
            }
        }
        else {
            n += 240;
        }
        PillowGameScreen.drawSpriteFromShorts(graphics, image, n + n5, n2, array, 0);
        // Returns the sprite width, array[2], so callers can advance by it.
        return n4;
    }

    public static void showKeyHint(final int pendingReward) {
    	char key;
        switch (pendingReward) {
            case 6: {
            	key = 'x';
                break;
            }
            case 7: {
            	key = 'y';
                break;
            }
            case 8: {
            	key = 'z';
                break;
            }
            default: {
            	key = BattleHud.game.letters[PillowGameScreen.selectedLevel];
                break;
            }
            // Case 3 indexes by the static pendingReward field, not by the parameter of the same
            // name.
            case 3: {
            	key = BattleHud.game.letters[BattleHud.pendingReward];
                break;
            }
        }
        // The resource path is "/" followed by the single key character.
        BattleHud.game.opponent.loadResource("/" + key);
    }
    
    private static void showLevelDialog(final int n) {
        PillowGameScreen.setFontSet(1, 2);
        char[] array = null;
        // n is 1-based into the operator texts set up by buildGameMenu: n = 1 reads
        // textTable[lastIndex].
        if (n != -1) {
            final char[] array2 = PillowGameScreen.textTable[350];
            final char[] array3 = PillowGameScreen.textTable[351];
            array = String.valueOf(String.valueOf(String.valueOf(new String(array2)).concat(String.valueOf(new String(PillowGameScreen.textTable[BattleHud.lastIndex + n - 1]))))).concat(String.valueOf(new String(array3))).toCharArray();
        }
        else {
            array = PillowGameScreen.textTable[349];
        }
        PillowGameScreen.parseTextMarkup(array, PillowGameScreen.panelWidth);
        BattleHud.statusText = PillowGameScreen.textTable[352];
        // Every dialog here ends in state 79 with statusText set just before.
        BattleHud.game.gotoStateDefault(79);
    }

    public final void showScoreDialog(final Hashtable hashtable, final boolean b) {
        String s = null;
        PillowGameScreen.setFontSet(1, 2);
        // the flag is ignored; the statistics are always shown
        if (true) {
            // These are two-character backslash sequences read by parseTextMarkup, not Java line
            // breaks.
            s = "\\c";
            PillowGameScreen.setFontSet(1, 2);
            final Object value = hashtable.get("bestRank");
            final Object value2 = hashtable.get("highScore");
            final Object value3 = hashtable.get("lowScore");
            final Object value4 = hashtable.get("avgScore");
            final Object value5 = hashtable.get("lastPlay");
            // Each statistic is appended only when present, in this order: high score, best rank,
            // average, low score, last play.
            if (value2 != null) {
                s = String.valueOf(String.valueOf(String.valueOf(String.valueOf(s).concat(String.valueOf("\\n \\n ")))).concat(String.valueOf(new String(PillowGameScreen.textTable[344])))).concat(" ").concat(String.valueOf(value2));
            }
            if (value != null) {
                s = String.valueOf(String.valueOf(String.valueOf(String.valueOf(s).concat(String.valueOf("\\n ")))).concat(String.valueOf(new String(PillowGameScreen.textTable[343])))).concat(" ").concat(String.valueOf(value));
            }
            if (value4 != null) {
                s = String.valueOf(String.valueOf(String.valueOf(String.valueOf(s).concat(String.valueOf("\\n \\n ")))).concat(String.valueOf(new String(PillowGameScreen.textTable[346])))).concat(" ").concat(String.valueOf(value4));
            }
            if (value3 != null) {
                s = String.valueOf(String.valueOf(String.valueOf(String.valueOf(s).concat(String.valueOf("\\n \\n ")))).concat(String.valueOf(new String(PillowGameScreen.textTable[345])))).concat(" ").concat(String.valueOf(value3));
            }
            if (value5 != null) {
                s = String.valueOf(String.valueOf(String.valueOf(String.valueOf(s).concat(String.valueOf("\\n \\n ")))).concat(String.valueOf(new String(PillowGameScreen.textTable[347])))).concat(" ").concat(String.valueOf(value5));
            }
        }
        PillowGameScreen.parseTextMarkup(s.toCharArray(), PillowGameScreen.panelWidth);
        BattleHud.statusText = PillowGameScreen.textTable[348];
        BattleHud.game.gotoStateDefault(79);
    }

    private static void showListDialog(final Vector vector, final boolean b) {
        PillowGameScreen.setFontSet(1, 2);
        char[] array;
        if (b) {
            String s2 = new String(PillowGameScreen.textTable[341]);
            if (vector != null) {
                final int size = vector.size();
                for (int i = 0; i < size; ++i) {
                    // Elements must be Strings; anything else fails the cast. A null vector leaves
                    // only the header, without the trailing marker.
                    s2 = String.valueOf(String.valueOf(String.valueOf(s2).concat(String.valueOf((String)vector.elementAt(i)))));
                    if (i != size - 1) {
                        s2 = s2.concat(",");
                    }
                }
                s2 = s2.concat("\\n");
            }
            array = s2.toCharArray();
        }
        else {
            array = PillowGameScreen.textTable[340];
        }
        PillowGameScreen.parseTextMarkup(array, PillowGameScreen.panelWidth);
        BattleHud.statusText = PillowGameScreen.textTable[342];
        BattleHud.game.gotoStateDefault(79);
    }

    private static void showEntryDialog(final Menu menu, final boolean b) {
        // Cleared first so highScores is only kept when results exist.
        BattleHud.highScores = null;
        PillowGameScreen.setFontSet(1, 2);
        if (b) {
            if (menu.resultCount != 0) {
                BattleHud.highScores = menu;
                // A rank of 0 shows text 386 instead of a number.
                if (menu.resultRank != 0) {
                    final String s = String.valueOf(String.valueOf(String.valueOf(new String(PillowGameScreen.textTable[385])).concat(" "))).concat(String.valueOf(menu.resultRank));
                    BattleHud.game.wrapByWidth(s.toCharArray(), PillowGameScreen.panelWidth, 1);
                }
                else {
                    BattleHud.game.wrapByWidth(PillowGameScreen.textTable[386], PillowGameScreen.panelWidth, 1);
                }
            }
            else {
                PillowGameScreen.parseTextMarkup(PillowGameScreen.textTable[338], PillowGameScreen.panelWidth);
            }
        }
        else {
            PillowGameScreen.parseTextMarkup(PillowGameScreen.textTable[337], PillowGameScreen.panelWidth);
        }
        BattleHud.statusText = PillowGameScreen.textTable[339];
        BattleHud.game.gotoStateDefault(79);
    }

    public static char[] getString(final int n) {
        if (n == -99) {
            // The label is built once and cached in player. A later change to playerName shows
            // only after player is reset to null.
            if (BattleHud.player == null) {
                final int measureText = PillowGameScreen.measureText("...".toCharArray());
                String string = String.valueOf(String.valueOf(String.valueOf(String.valueOf(new String(PillowGameScreen.textTable[310])).concat(" ")))).concat(String.valueOf(BattleHud.playerName));
                int n2 = string.length();
                // shorten the label until it fits, leaving room for the ellipsis
                if (PillowGameScreen.measureTextRun(string.toCharArray(), n2) > PillowGameScreen.panelRightX) {
                    final int n3 = PillowGameScreen.panelRightX - measureText;
                    // Chars are dropped one at a time until the text plus "..." fits within
                    // panelRightX.
                    do {
                        --n2;
                    } while (PillowGameScreen.measureTextRun(string.toCharArray(), n2) > n3);
                    string = String.valueOf(String.valueOf(String.valueOf(string.substring(0, n2)).concat(String.valueOf("..."))));
                }
                BattleHud.player = string.toCharArray();
            }
            return BattleHud.player;
        }
        // Negative ids map to -1 - n: -2 reads index 1 and -6 reads index 5. extraStrings is used
        // only while textTable is null.
        if (n < 0) {
            if (PillowGameScreen.textTable != null) {
                return PillowGameScreen.textTable[-1 - n];
            }
            return BattleHud.extraStrings[-1 - n];
        }
        else {
            return PillowGameScreen.textTable[n];
        }
    }
}
