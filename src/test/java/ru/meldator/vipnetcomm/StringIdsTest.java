/*
 * Checks that every string id in string_res.R has the same int value as the same-named field of
 * com.vipnet.connect.R; a name missing there makes getField throw.
 */
package ru.meldator.vipnetcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StringIdsTest {
    @Test
    public void stringResIdsMatchGeneratedR() throws Exception {
        Field[] fields = ru.meldator.vipnetcomm.string_res.R.string.class.getFields();
        // An empty class would otherwise pass with nothing compared.
        assertTrue(fields.length > 0);
        for (Field f : fields) {
            int generated = com.vipnet.connect.R.string.class.getField(f.getName()).getInt(null);
            assertEquals(f.getName(), f.getInt(null), generated);
        }
    }
}
