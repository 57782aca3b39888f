/*
 * Drives a new game from the main menu into chapter 1's first battle and checks what the player
 * sees and what gets loaded. The first test steps the loading screen one frame at a time, counts
 * bright-green pixels in the ready-text area on frames that show 100% while still loading, then
 * checks the hero's start, the map size and that actors 2 to 12 stand on the map. The second test
 * reads the level's script block and texts again through a stream that hands over at most three
 * bytes per read or skip, and expects the same arrays the normal load produced.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class BattleStartTest {
    @Test
    public void loadingRunsTo100ThenTheBattleStartsWithTheHeroTheMapAndTheActors() throws Exception {
        // The four FIRE presses go from the chapter screen through the armory and the tank screen
        // to the start of loading, which is state 3.
        Phone phone = Phone.start().toMainMenu().press(Phone.FIRE).press(Phone.FIRE).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(3, phone.state());
        int readyText = 0;
        // The loop is capped at 200 frames so a load that never finishes fails the asserts instead
        // of hanging, and it stops as soon as the state leaves 3.
        for (int i = 0; i < 200 && phone.state() == 3; i++) {
            phone.frames(1);
            // Pixels are counted only on frames that are still in state 3 with progress at 100.
            // The ready text must therefore be drawn before the switch to state 4.
            if (phone.state() == 3 && phone.num("GameCanvas", "loadingProgress") == 100) {
                for (int x = 60; x < 180; x++) {
                    for (int y = 155; y < 180; y++) {
                        // Bits 8 to 15 of the RGB value are the green channel. The count adds up
                        // over every qualifying frame in the 120 by 25 pixel box.
                        readyText += (phone.rgb(x, y) >> 8 & 0xFF) > 0xD0 ? 1 : 0; // "100%  准备完毕", bright green
                    }
                }
            }
        }
        assertTrue("100% drawn while still loading", readyText > 20);
        assertEquals(4, phone.state());
        short[] hero = phone.attrs(phone.actor(0));
        assertEquals(252, hero[8]);
        assertEquals(660, hero[9]);
        assertEquals(4, hero[14]);
        assertEquals(480, phone.num("Screen", "mapWidth"));
        assertEquals(720, phone.num("Screen", "mapHeight"));
        // The bounds are inclusive, so eleven actors, ids 2 through 12, must exist and be on the
        // map.
        for (int id = 2; id <= 12; id++) {
            assertNotNull("actor " + id, phone.actor(id));
            assertTrue("actor " + id, phone.onMap(phone.actor(id)));
        }
    }

    /** A phone's resource stream may hand over fewer bytes than a read or a skip asks for. */
    @Test
    public void theLevelsScriptsAndTextsLoadTheSameFromAStreamThatHandsOverThreeBytesAtATime() throws Exception {
        Phone phone = Phone.start().toMainMenu().startLevel();
        // These snapshots of the normal load are what the capped-stream reload is compared
        // against.
        Object[] scripts = (Object[]) phone.get("GameCanvas", "levelScripts");
        Object[] events = (Object[]) phone.get("GameCanvas", "levelScriptEvents");
        Object[] texts = (Object[]) phone.get("GameCanvas", "levelTexts");
        // DataInputStream.readFully keeps calling read until its buffer is full, but a single skip
        // call may move fewer bytes than asked. With both capped at three, the loader must loop
        // until every byte is read or skipped, or later fields come from the wrong offset and the
        // arrays differ.
        DataInputStream dis = new DataInputStream(new FilterInputStream(getClass().getResourceAsStream("/bin/script.bin")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }

            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 3));
            }
        });
        // The block index is sceneId + 1, so scene 0 reads block 1.
        int block = phone.num("GameCanvas", "sceneId") + 1;
        // Both calls share one stream, so readStrings starts wherever readScriptBlock left the
        // stream position.
        phone.call("GameCanvas", "readScriptBlock", dis, block);
        phone.call("GameCanvas", "readStrings", dis, block);
        // assertArrayEquals compares the arrays element by element and recurses into nested
        // arrays, so every script and text must match.
        assertArrayEquals(scripts, (Object[]) phone.get("GameCanvas", "levelScripts"));
        assertArrayEquals(events, (Object[]) phone.get("GameCanvas", "levelScriptEvents"));
        assertArrayEquals(texts, (Object[]) phone.get("GameCanvas", "levelTexts"));
    }
}
