/*
 * Checks RecordStorage against in-memory record stores. The checks cover defaults when nothing is
 * stored, money and save data that are replaced rather than appended, and an eight-slot high-score
 * table kept best first. Before each test a proxy MicroEmulator hands out a fresh
 * MemoryRecordStoreManager, so no test sees another test's records.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordStorageTest {
    /**
     * JUnit builds a new test instance per test, so each test also gets its own RecordStorage.
     */
    RecordStorage storage = new RecordStorage();

    /** MicroEmulator's record stores, kept in memory, new for every test. */
    @Before
    public void emptyRecordStores() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every method other than getRecordStoreManager answers null, so the proxy
                        // serves only record-store access.
                        return method.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                }));
    }

    @Test
    public void missingStoresReadAsZerosAndANewGame() {
        // hasSaveData is false, yet loadSaveData still returns a default array rather than
        // failing.
        assertFalse(storage.hasSaveData());
        assertArrayEquals(new int[4], storage.loadMoney());
        assertArrayEquals(new int[8], storage.loadHighScores());
        assertArrayEquals(new byte[] {1, 0, 0}, storage.loadSaveData());
    }

    @Test
    public void moneyAndSaveReadBackWhatWasWritten() {
        storage.saveMoney(new int[] {20000, 18500, -3000, 24500});
        // The second write must replace the first, not add to it.
        storage.saveMoney(new int[] {21000, 17500, -2000, 23500});
        assertArrayEquals(new int[] {21000, 17500, -2000, 23500}, storage.loadMoney());
        storage.writeSaveData((byte) 7, (byte) 3, (byte) 2);
        storage.writeSaveData((byte) 9, (byte) 1, (byte) 0);
        assertTrue(storage.hasSaveData());
        assertArrayEquals(new byte[] {9, 1, 0}, storage.loadSaveData());
    }

    @Test
    public void highScoresKeepTheEightBestInOrder() {
        int[] scores = {15000, 42000, 8000, 23500, 31000, 12000, 27500, 19000};
        for (int i = 0; i < scores.length; i++) {
            storage.addHighScore(scores[i]);
        }
        assertArrayEquals(new int[] {42000, 31000, 27500, 23500, 19000, 15000, 12000, 8000}, storage.loadHighScores());
        // 5000 is below the eighth best, 8000, so the table stays as it was.
        storage.addHighScore(5000);
        assertEquals("a lower score displaces nobody", 8000, storage.loadHighScores()[7]);
        // 25000 lands between 27500 and 23500 at index 3, and the old last place, 8000, drops off.
        storage.addHighScore(25000);
        assertArrayEquals(new int[] {42000, 31000, 27500, 25000, 23500, 19000, 15000, 12000}, storage.loadHighScores());
    }
}
