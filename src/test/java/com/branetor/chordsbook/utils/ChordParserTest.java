/*
 * Checks ChordParser.Parse through a helper that joins every token and collects the ones flagged
 * as chords. The joined tokens must equal the input plus one trailing "\n", so the parser may drop
 * no characters and must add exactly that newline.
 */
package com.branetor.chordsbook.utils;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordParserTest {

    private static List<String> chords(String text) {
        List<String> chords = new ArrayList<String>();
        StringBuilder rebuilt = new StringBuilder();
        for (Pair<String, Boolean> token : ChordParser.Parse(text)) {
            rebuilt.append(token.first);
            if (token.second) {
                chords.add(token.first);
            }
        }
        assertEquals("the tokens rebuild the text", text + "\n", rebuilt.toString());
        return chords;
    }

    @Test
    public void marksChordsAndLeavesWords() {
        // "(E)" yields the chord "E", while "Low", "Cat" and "Hello" stay unmarked even though
        // they start with note letters.
        assertEquals(List.of("Em", "D7", "E", "Am"), chords("  Em   D7\n(E)Low, Cat Hello Am"));
        assertEquals(List.of("C#m7", "Bb", "Asus4", "Hm", "Dadd9", "G(IV)"), chords("C#m7 Bb Asus4 Hm Dadd9 G(IV) Cmajor"));
        assertEquals(List.of("G", "D"), chords("G|D-riff\tfinger"));
    }
}
