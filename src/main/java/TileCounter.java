/**
 * 牌数计算器
 * 计算剩余牌数,更新历史等.
 */
public class TileCounter {
    //牌历史
    private short[] history = new short[80];
    private short historyCount;
    //各牌剩余数量, [花色][点数]
    public static byte[][] counts;

    //麻将牌初始化
    public TileCounter() {
        // counts is static, so every TileCounter shares one table, and building a new counter
        // replaces it.
        counts = new byte[4][9];
        reset();
    }

    /**
     * 重置牌数相关数值
     */
    public void reset() {
        for (short tPointer = 0; tPointer < 4; tPointer++) {
            for (int iPointer = 0; iPointer < 9; iPointer++) {
                counts[tPointer][iPointer] = 4;
            }
        }
        historyCount = 0;
    }

    /**
     * 增加一张牌到历史中,并减少其剩余数
     */
    public void addTile(short aTileID) {
        history[historyCount] = aTileID;
        historyCount++;
        // A tile ID is suit*10 + rank, so ID 23 decrements counts[1][3]; history has room for 80
        // IDs between resets.
        counts[aTileID / 10 - 1][aTileID % 10]--;
    }

    /**
     * 按给定数量减少剩余牌数
     */
    public void subtractCount(short aTileID, short aCount) {
        counts[aTileID / 10 - 1][aTileID % 10] -= aCount;
    }

    /**
     * 按吃的位置减少相关牌的剩余数
     */
    public void removeAdjacent(short aTileID, short aChowPosition) {
        // aChowPosition gives where the claimed tile sits in the run: 1 lowest, 2 middle, 3
        // highest. For example, 25 at position 2 also removes 26 and 24; any other value removes
        // only the tile itself.
        counts[aTileID / 10 - 1][aTileID % 10]--;
        switch (aChowPosition) {
            case 1:
                counts[(aTileID + 1) / 10 - 1][(aTileID + 1) % 10]--;
                counts[(aTileID + 2) / 10 - 1][(aTileID + 2) % 10]--;
                break;
            case 2:
                counts[(aTileID + 1) / 10 - 1][(aTileID + 1) % 10]--;
                counts[(aTileID - 1) / 10 - 1][(aTileID - 1) % 10]--;
                break;
            case 3:
                counts[(aTileID - 1) / 10 - 1][(aTileID - 1) % 10]--;
                counts[(aTileID - 2) / 10 - 1][(aTileID - 2) % 10]--;
                break;
        }
    }

    public short getHistoryCount() {
        return historyCount;
    }

    // 牌值转为0起的序号
    public short tileIndex(short i) {
        // Maps a history entry to a running index of suit row times 9 plus rank, so 23 gives 1*9 +
        // 3 = 12.
        int x = history[i] / 10 - 1;
        return (short) (x * 9 + history[i] % 10);
    }

}
