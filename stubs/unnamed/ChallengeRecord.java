package unnamed;

import com.iplay.pillowfight.Pillowfight;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Stand-in for the operator's online service client (nicknames, score submission and the
 * leaderboards), which can't be had, together with its server side: here the server is the
 * RecordStore "UNITYSERVER" on this machine. As a network client would, it answers a moment later
 * on its own thread, through the callbacks of the BattleHud it is given.
 */
public final class ChallengeRecord {
    private static final String STORE = "UNITYSERVER";
    private static final int PAGE = 5;
    private final Pillowfight midlet;
    private boolean closed;

    public ChallengeRecord(Pillowfight midlet, String language) {
        this.midlet = midlet;
        setLanguage(midlet, language);
    }

    // The language the service answers in.
    public static void setLanguage(Pillowfight midlet, String language) {
        Vector records = read();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (((String) records.elementAt(i)).startsWith("L|")) {
                records.removeElementAt(i);
            }
        }
        records.addElement("L|" + language);
        write(records);
    }

    // A player without a nickname is asked for one; a known player is greeted.
    public void attach(final BattleHud hud) {
        final String nickname = nickname();
        answer(new Runnable() {
            public void run() {
                if (nickname == null) {
                    hud.onNoticeKey(-40);
                } else {
                    hud.showNotice(nickname);
                }
            }
        });
    }

    public void save(final String nickname, String location, final BattleHud hud) {
        final boolean valid = nickname != null && nickname.trim().length() > 0;
        if (valid) {
            Vector records = read();
            for (int i = records.size() - 1; i >= 0; i--) {
                if (((String) records.elementAt(i)).startsWith("N|")) {
                    records.removeElementAt(i);
                }
            }
            records.addElement("N|" + nickname);
            write(records);
        }
        answer(new Runnable() {
            public void run() {
                if (valid) {
                    hud.showNotice(nickname);
                } else {
                    hud.showMessage("Choose a nickname.", 1);
                }
            }
        });
    }

    // Keeps the score under the player's nickname; the answer gives its place on the board. A
    // score sent with no board (the career's tier) is kept apart from the boards.
    public void submit(int score, String board, String extra, final BattleHud hud) {
        final String name = board == null ? "" : board;
        String nickname = nickname();
        Vector records = read();
        records.addElement("S|" + name + "|" + (nickname == null ? "?" : nickname) + "|" + score);
        write(records);
        final int place = 1 + count(name, score);
        answer(new Runnable() {
            public void run() {
                hud.showText(place, "Score submitted.");
            }
        });
    }

    public void showBoard(final String board, int from, final BattleHud hud) {
        final Entity page = board(board, from, PAGE);
        answer(new Runnable() {
            public void run() {
                hud.showMenu(page, board, 0);
            }
        });
    }

    // The places of the given page of ten on the board (page 1 holds places 1 to 10), as a list.
    public void showBoardFrom(int page, String board, final BattleHud hud) {
        String name = board == null ? "GLOBAL" : board;
        Entity places = board(name, (page - 1) * 10, 10);
        final Vector lines = new Vector();
        for (int i = 0; i < places.entryCount; i++) {
            lines.addElement(places.ranks[i] + ". " + places.names[i] + " " + places.scores[i]);
        }
        answer(new Runnable() {
            public void run() {
                if (lines.isEmpty()) {
                    hud.hideList();
                } else {
                    hud.showList(lines);
                }
            }
        });
    }

    // The player's figures on the board, or no text when the player has no score there.
    public void showRank(String board, final BattleHud hud) {
        int[] own = sorted(board, nickname());
        final Hashtable figures = new Hashtable();
        if (own.length > 0) {
            int sum = 0;
            for (int i = 0; i < own.length; i++) {
                sum += own[i];
            }
            figures.put("highScore", new Integer(own[0]));
            figures.put("lowScore", new Integer(own[own.length - 1]));
            figures.put("avgScore", new Integer(sum / own.length));
            figures.put("bestRank", new Integer(1 + count(board, own[0])));
            figures.put("lastPlay", new Integer(own.length));
        }
        answer(new Runnable() {
            public void run() {
                if (figures.isEmpty()) {
                    hud.hideText();
                } else {
                    hud.showScoreDialog(figures, true);
                }
            }
        });
    }

    // The boards that hold scores.
    public void showBoards(final BattleHud hud) {
        final Vector boards = new Vector();
        Vector records = read();
        for (int i = 0; i < records.size(); i++) {
            String[] fields = fields((String) records.elementAt(i));
            if (fields[0].equals("S") && fields[1].length() > 0 && !boards.contains(fields[1])) {
                boards.addElement(fields[1]);
            }
        }
        answer(new Runnable() {
            public void run() {
                if (boards.isEmpty()) {
                    hud.hideList();
                } else {
                    hud.showList(boards);
                }
            }
        });
    }

    // Answers not yet given are dropped.
    public void close() {
        closed = true;
    }

    private void answer(final Runnable callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (midlet) {
                    if (!closed) {
                        callback.run();
                    }
                }
            }
        }).start();
    }

    private Entity board(String board, int from, int size) {
        int[] scores = sorted(board, null);
        Vector records = read();
        Entity page = new Entity(false);
        page.resultCount = scores.length;
        int[] own = sorted(board, nickname());
        page.resultRank = own.length > 0 ? 1 + count(board, own[0]) : 0;
        page.entryCount = Math.max(0, Math.min(size, scores.length - from));
        page.scores = new int[page.entryCount];
        page.names = new String[page.entryCount];
        page.ranks = new int[page.entryCount];
        boolean[] used = new boolean[records.size()];
        for (int i = 0; i < page.entryCount; i++) {
            int score = scores[from + i];
            page.scores[i] = score;
            page.ranks[i] = 1 + count(board, score);
            for (int j = 0; j < records.size(); j++) {
                String[] fields = fields((String) records.elementAt(j));
                if (!used[j] && fields[0].equals("S") && fields[1].equals(board) && Integer.parseInt(fields[3]) == score) {
                    used[j] = true;
                    page.names[i] = fields[2];
                    break;
                }
            }
        }
        return page;
    }

    // How many scores on the board beat the given one.
    private static int count(String board, int score) {
        int[] scores = sorted(board, null);
        int better = 0;
        while (better < scores.length && scores[better] > score) {
            better++;
        }
        return better;
    }

    // The scores of the board, or of one player on it, highest first.
    private static int[] sorted(String board, String nickname) {
        Vector records = read();
        int[] scores = new int[records.size()];
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            String[] fields = fields((String) records.elementAt(i));
            if (fields[0].equals("S") && fields[1].equals(board) && (nickname == null || fields[2].equals(nickname))) {
                int score = Integer.parseInt(fields[3]);
                int at = count++;
                while (at > 0 && scores[at - 1] < score) {
                    scores[at] = scores[at - 1];
                    at--;
                }
                scores[at] = score;
            }
        }
        int[] result = new int[count];
        System.arraycopy(scores, 0, result, 0, count);
        return result;
    }

    private static String nickname() {
        Vector records = read();
        for (int i = 0; i < records.size(); i++) {
            String record = (String) records.elementAt(i);
            if (record.startsWith("N|")) {
                return record.substring(2);
            }
        }
        return null;
    }

    // A record is a kind, then up to three fields, split by '|'.
    private static String[] fields(String record) {
        String[] fields = {"", "", "", ""};
        int start = 0;
        for (int i = 0; i < 3; i++) {
            int end = record.indexOf('|', start);
            if (end < 0) {
                fields[i] = record.substring(start);
                return fields;
            }
            fields[i] = record.substring(start, end);
            start = end + 1;
        }
        fields[3] = record.substring(start);
        return fields;
    }

    private static Vector read() {
        Vector records = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    records.addElement(new String(store.getRecord(id), "UTF-8"));
                } catch (Exception e) {
                    // A deleted record.
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // An unreadable store reads as empty.
        }
        return records;
    }

    private static void write(Vector records) {
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception e) {
            // There was none yet.
        }
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            for (int i = 0; i < records.size(); i++) {
                byte[] data = ((String) records.elementAt(i)).getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A full store keeps what it had.
        }
    }
}
