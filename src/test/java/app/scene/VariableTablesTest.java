/*
 * Builds one-entry archives holding a varbit table and a variable table, loads them with
 * Header.load and ModelNode.load, and checks each decoded record field by field.
 */
package app.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;

/**
 * The entry names are hidden, so each table is the archive's entry of the
 * empty name.
 */
class VariableTablesTest {

    @Test
    void loadsTheVarbitTable() {
        // two records: variable 300, bits 3 to 9; variable 7, bits 0 to 31
        final byte[] table = HexFormat.of().parseHex("00000002" + "0000012c0309" + "00000007001f");
        // The tables are static, so they are cleared before loading.
        Header.headers = null;
        Header.load(new Archive(Archives.build(false, true, "", table)));

        assertEquals(2, Header.headers.length);
        assertEquals(300, Header.headers[0].varp);
        assertEquals(3, Header.headers[0].lowBit);
        assertEquals(9, Header.headers[0].highBit);
        assertEquals(7, Header.headers[1].varp);
        assertEquals(31, Header.headers[1].highBit);
    }

    @Test
    void loadsTheVariableTable() {
        final ByteArrayOutputStream table = new ByteArrayOutputStream();
        // The record count, 3, is written in 4 bytes.
        Archives.put(table, 3, 4);
        // 0: listed, parent 4, child 2, depth, kind, label, group
        table.write(3);
        table.write(1);
        table.write(4);
        table.write(2);
        table.write(2);
        table.write(5);
        Archives.put(table, 70000, 4);
        table.write(7);
        // -2 & 0xffff is 65534; it is written in two bytes and read back as the signed value -2.
        Archives.put(table, -2 & 0xffff, 2);
        table.write(10);
        table.write('h');
        table.write('p');
        table.write('\n');
        table.write(12);
        Archives.put(table, 6, 2);
        table.write(0);
        // 1: nothing
        table.write(0);
        // 2: listed, visible
        table.write(3);
        table.write(11);
        table.write(0);
        ModelNode.nodes = null;
        ModelNode.indices = null;
        // Of the three records, only 0 and 2 are listed, so count is 2 and indices holds 0 and 2;
        // only record 2 sets visible.
        ModelNode.load(new Archive(Archives.build(true, false, "", table.toByteArray())));

        assertEquals(3, ModelNode.total);
        assertEquals(2, ModelNode.count);
        assertEquals(0, ModelNode.indices[0]);
        assertEquals(2, ModelNode.indices[1]);
        final ModelNode first = ModelNode.nodes[0];
        assertEquals(4, first.parent);
        assertEquals(2, first.child);
        assertEquals(70000, first.depth);
        assertEquals(-2, first.kind);
        assertEquals("hp", first.label);
        assertEquals(6, first.groupIndex);
        assertFalse(first.visible);
        assertTrue(ModelNode.nodes[2].visible);
    }
}
