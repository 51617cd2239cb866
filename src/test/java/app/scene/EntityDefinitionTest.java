/*
 * Decodes a body kit record through the private decodeFields method of an instance made by
 * reflection. It then checks the kit's group, its models, and the recolour of the model it builds.
 */
package app.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.triangle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import app.core.Game;
import app.core.Model;
import app.stream.Buffer;

class EntityDefinitionTest {
    @Test
    void aBodyKitIsDecodedAndBuildsItsModels() throws Exception {
        // the kits are read from a loose file, with a hidden mode: loading stops there
        assertThrows(NullPointerException.class, () -> EntityDefinition.load(null));

        new Game();
        // Decodes a white triangle as model 700, the id that the kit's bytes 2, 188 give as 2 ×
        // 256 + 188.
        Model.decode(triangle(WHITE, -1), 700);
        final Constructor<EntityDefinition> constructor = EntityDefinition.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        final EntityDefinition kit = constructor.newInstance();
        final Method decode = EntityDefinition.class.getDeclaredMethod("decodeFields", Buffer.class);
        decode.setAccessible(true);
        decode.invoke(kit, new Buffer(new byte[] { 1, 3, 2, 1, 2, (byte) 188, 40, 0, WHITE, 50, RED >> 8,
                (byte) RED, 60, 2, (byte) 188, 61, 2, (byte) 189, 0 }));
        // The leading bytes 1, 3 give the group 3.
        assertEquals(3, kit.group);
        assertTrue(kit.hasAllModels());
        assertEquals(RED, kit.build().faceColors[0]);
        // The bytes 2, 189 name model 701, which is never decoded.
        assertFalse(kit.hasAllEquipModels());
    }
}
