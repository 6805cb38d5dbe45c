/*
 * Builds a 144-slot deck, shuffles the tile values and deals them from a cursor that moves forward
 * one slot per tile. Each slot keeps a tile value and the seat that drew it, so a dealt slot
 * records its owner. remaining starts at 128 and falls by 1 per drawTile, 4 per drawFour and 2 per
 * reduceRemaining, separately from the cursor.
 */
import java.util.Random;

/**
 * 麻将牌堆类
 */
public class TileDeck {
    //[i][0]: 摸牌者, [i][1]: 牌值
    private short[][] cards;
    private Random random;
    private short remaining;//剩余牌数
    private short position;//牌堆光标.

    /**
     * 新建牌堆,内置初始化(洗牌)
     */
    public TileDeck() {
        this.cards = new short[144][2];
        this.remaining = 128;
        this.position = 0;
        initDeck();
        random = new Random();
        shuffle();
    }

    /**
     * Reshuffles the current values without rebuilding them and without clearing the recorded
     * seats.
     */
    public void reset() {
        shuffle();
        remaining = 128;
        position = 0;
    }

    /**
     * 建立初始牌堆
     */
    private void initDeck() {

        for (int i = 0; i < 144; i++) {
            cards[i][0] = 0;
        }
        // 初始化牌堆
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 4; j++) {
                // Values are suit*10 + rank with four copies each: 10-18, 20-28 and 30-38 fill
                // slots 0-107, 40-43 fill slots 108-123 and 44-46 fill slots 124-135, while 50-57
                // get one copy each in slots 136-143.
                cards[i * 4 + j][1] = (short) (10 + i);//numeric:10-18
            }
        }
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 4; j++) {
                cards[i * 4 + j + 36][1] = (short) (20 + i);//numeric:20-28
            }
        }
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 4; j++) {
                cards[i * 4 + j + 36 + 36][1] = (short) (30 + i);//numeric:30-38
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                cards[i * 4 + j + 36 + 36 + 36][1] = (short) (40 + i);//numeric:40-43
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                cards[i * 4 + j + 36 + 36 + 36 + 16][1] = (short) (40 + i + 1 + 3);//numeric:44-46
            }
        }
        //每种一张
        for (int i = 0; i < 8; i++) {
            cards[i + 36 + 36 + 36 + 16 + 12][1] = (short) (50 + i);//numeric:50-57
        }
    }

    /**
     * 洗牌（牌堆随机排序）.
     */
    private void shuffle() {

        for (int i = 0; i < 144; i++) {
            short temp = cards[i][1];
            // The remainder lies in -143..143, so abs gives a slot from 0 to 143; only values
            // move, and the seat entries stay in place.
            int ran = Math.abs(random.nextInt() % 144);
            cards[i][1] = cards[ran][1];
            cards[ran][1] = temp;
        }
    }

    public short getRemaining() {
        return remaining;
    }

    public void reduceRemaining() {
        remaining -= 2;
    }

    //牌堆之摸牌
    public short drawTile(short aSeat) {
        short card;
        // A negative cursor takes the fixed slot 129 instead of the cursor slot; the cursor still
        // advances.
        if (position < 0) {
            card = cards[129][1];
            cards[129][0] = aSeat;
        } else {
            //摸普通牌
            card = cards[position][1];
            cards[position][0] = aSeat;
        }
        position++;
        remaining--;
        return card;
    }

    //初始化发牌
    public short[] drawFour(short aSeat) {
        short[] card = new short[4];
        for (int i = 0; i < 4; i++) {
            card[i] = cards[position][1];
            cards[position][0] = aSeat;
            position++;
        }
        remaining = (short) (remaining - 4);
        return card;
    }
}
