/*
 * Stores game data in three RMS record stores, each read and written through record 1: Money holds
 * 4 ints, HighScore holds 8 ints kept in descending order, and SaveData holds 3 bytes. Int arrays
 * pass through toBytes and fromBytes as big-endian 4-byte values, so Money takes 16 bytes and
 * HighScore 32. When opening or reading fails, each method creates the store with default content.
 * Every method closes the store at the end in a separate try that swallows errors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 文件保存管理
 * 处理记录存储
 */
public class RecordStorage {
    /**
     * Shared by every method and reassigned on each open, so calls must not overlap.
     */
    private RecordStore store = null;
//RMS的缓存用项目
    private byte[] cache;

    public RecordStorage() {

        // cache holds the last SaveData record that loadSaveData read or created; writeSaveData
        // clears it.
        cache = null;
    }

    public void saveMoney(int[] amount) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // amount must hold at least 4 entries.
            for (byte pointerPlayer = 0; pointerPlayer < 4; pointerPlayer++) {
                dos.writeInt(amount[pointerPlayer]);
            }

            try {
                // Opening without create fails if the store is absent, so the catch creates it and
                // adds the record, which becomes record 1 in the new store.
                store = RecordStore.openRecordStore("Money", false);
                store.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            } catch (Exception e) {
                store = RecordStore.openRecordStore("Money", true);
                store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }

            dos.close();
            baos.close();
        } catch (Exception e) {
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public int[] loadMoney() {
        int[] result = new int[4];
        try {
            store = RecordStore.openRecordStore("Money", false);
            // If the store is missing or unreadable, the catch creates it with four zeros, and the
            // caller gets zeros.
            result = fromBytes(store.getRecord(1), 4);
        } catch (Exception e) {
            try {
                store = RecordStore.openRecordStore("Money", true);
                for (byte pointer = 0; pointer < 4; pointer++) {
                    result[pointer] = 0;
                }
                store.addRecord(toBytes(result, 4), 0, toBytes(result, 4).length);
            } catch (Exception e2) {
            }
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }

        return result;
    }

    public int[] loadHighScores() {
        int[] result = new int[8];
        try {
            store = RecordStore.openRecordStore("HighScore", false);
            result = fromBytes(store.getRecord(1), 8);
        } catch (Exception e) {
            try {
                store = RecordStore.openRecordStore("HighScore", true);
                for (byte pointer = 0; pointer < 8; pointer++) {
                    result[pointer] = 0;
                }
                store.addRecord(toBytes(result, 8), 0, toBytes(result, 8).length);
            } catch (Exception e2) {
            }
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return result;
    }

    public void addHighScore(int score) {
        int[] highScores = new int[8];
        try {
            store = RecordStore.openRecordStore("HighScore", false);
            highScores = fromBytes(store.getRecord(1), 8);
            // Only a score above the lowest kept one, highScores[7], gets in; it replaces that
            // entry and the sort moves it up. For example, [90,80,70,60,50,40,30,20] with score 55
            // becomes [90,80,70,60,55,50,40,30].
            if (highScores[7] < score) {
                highScores[7] = score;
                highScores = sortDescending(highScores);
                store.setRecord(1, toBytes(highScores, 8), 0, toBytes(highScores, 8).length);
            }
        } catch (Exception e) {
            try {
                // With no readable table, the new table starts as eight zeros, so any positive
                // score is stored.
                store = RecordStore.openRecordStore("HighScore", true);
                for (byte pointer = 0; pointer < 8; pointer++) {
                    highScores[pointer] = 0;
                }
                if (highScores[7] < score) {
                    highScores[7] = score;
                    highScores = sortDescending(highScores);
                }
                store.addRecord(toBytes(highScores, 8), 0, toBytes(highScores, 8).length);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public byte[] toBytes(int[] amount, int length) {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (byte pointer = 0; pointer < length; pointer++) {
                dos.writeInt(amount[pointer]);
            }
            result = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * If buffer holds fewer than length ints, reading stops at the first short read and the rest
     * stay 0; a null buffer gives all zeros.
     */
    public int[] fromBytes(byte[] buffer, int length) {
        int[] result = new int[length];
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            for (byte pointer = 0; pointer < length; pointer++) {
                result[pointer] = dis.readInt();
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sorts the first 8 entries in place, largest first, by comparing each slot with every later
     * one and swapping when the later one is bigger; it returns the same array.
     */
    public int[] sortDescending(int[] highScores) {
        int temp = 0;
        for (byte pointer = 0; pointer < 7; pointer++) {
            for (byte pointer2 = (byte) (pointer + 1); pointer2 < 8; pointer2++) {
                if (highScores[pointer] < highScores[pointer2]) {
                    temp = highScores[pointer];
                    highScores[pointer] = highScores[pointer2];
                    highScores[pointer2] = temp;
                }
            }
        }
        return highScores;
    }

    public boolean hasSaveData() {
        boolean r = false;
        try {
            // Only checks that the store exists; its content is not read.
            store = RecordStore.openRecordStore("SaveData", false);
            r = true;
        } catch (Exception e) {
            r = false;
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return r;
    }

    public byte[] loadSaveData() {
        // Default content when SaveData is absent: bytes 1, 0, 0, in the same order as
        // writeSaveData's parameters.
        byte[] result = new byte[3];
        try {
            store = RecordStore.openRecordStore("SaveData", false);
            result = store.getRecord(1);
            cache = result;
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store = RecordStore.openRecordStore("SaveData", true);
                result[0] = 1;
                result[1] = 0;
                result[2] = 0;
                store.addRecord(result, 0, result.length);
                cache = result;
            } catch (Exception e2) {
            }
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Returns cache rather than result, so if creating the default store fails, the earlier
        // cache is returned, and that may be null.
        return cache;
    }

    public void writeSaveData(byte gameIndex,
            byte dealer,
            byte dealerRound) {
        // Deleting first means the new store holds a single record, which gets ID 1, so
        // loadSaveData finds it.
        deleteStore("SaveData");
        byte data[] = new byte[3];
        data[0] = gameIndex;
        data[1] = dealer;
        data[2] = dealerRound;
        try {
            store = RecordStore.openRecordStore("SaveData", true);
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        cache = null;
    }

    /**
     * Errors, such as a store that does not exist, are ignored.
     */
    public void deleteStore(String which) {
        try {
            RecordStore.deleteRecordStore(which);
        } catch (Exception e) {
        }
    }
}
