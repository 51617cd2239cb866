/*
 * Runs Game's login, its packet loop and its outgoing packets against a Server thread on the
 * loopback address, whose port is put in the server.port system property before the game connects.
 * login creates the server, sets SeedStore.seed, submits the form and calls game.login, then joins
 * the server thread so the fields it read from the login block can be asserted on. Later packets
 * are written with send and picked up by tickUntil, which calls processConnection every 10 ms.
 * stopServer closes the listener and any accepted socket after each test.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.action.GameAction;
import app.codec.NpcDefinitionTest;
import app.config.MarkerKind;
import app.config.WorldType;
import app.resource.SeedStore;
import app.search.StakePanel;
import app.search.StakePanelTest;
import app.stream.Buffer;
import app.stream.RandomGenerator;

/**
 * The login, the packet loop and the connection's end, against a game server
 * that the test runs on 127.0.0.1, reached through the setting server.port.
 */
class ConnectionTest {
    /**
     * Made by login in each test and closed by stopServer.
     */
    private Server server;

    /**
     * The game server's side of one client: it reads the login block,
     * refuses (3) an empty password and accepts (1, with the extra slots on a
     * standard world) any other.
     */
    private static final class Server extends Thread {
        /**
         * Port 0 lets the system pick a free port, and a backlog of 1 is enough because only one
         * client connects.
         */
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client;
        DataInputStream in;
        DataOutputStream out;
        int type;
        int revision;
        int reconnecting;
        final int[] seed = new int[4];
        long machine;
        String name;
        String password;

        Server() throws IOException {
            // The port is published before start so the game connects here; each new Server
            // overwrites the property, which stays set between tests.
            System.setProperty("server.port", String.valueOf(listener.getLocalPort()));
            start();
        }

        @Override
        public void run() {
            try {
                // accept blocks until the game connects.
                client = listener.accept();
                in = new DataInputStream(client.getInputStream());
                out = new DataOutputStream(client.getOutputStream());
                // The login block comes as one length byte followed by that many bytes.
                final byte[] bytes = new byte[in.readUnsignedByte()];
                in.readFully(bytes);
                final Buffer block = new Buffer(new BigInteger(bytes).toByteArray());
                // The fields are read in the order the game writes them: type, revision,
                // reconnecting, four seed ints, machine, name and password.
                type = block.readUByte();
                revision = block.readInt();
                reconnecting = block.readUByte();
                for (int i = 0; i < seed.length; i++) {
                    // These four ints later seed the RandomGenerator that the outgoing-packet test
                    // uses to take the cipher back off the opcodes.
                    seed[i] = block.readInt();
                }
                machine = block.readLong();
                name = block.readString();
                password = block.readString();
                out.write(password.isEmpty() ? new byte[] { 3 } : new byte[] { 1, 1, 0 });
                // run ends after the reply, and from then on the test thread uses in and out
                // directly.
                out.flush();
            } catch (IOException e) {
                // An I/O failure ends the thread with this exception and leaves the later fields
                // unset, so the assertions on them fail.
                throw new UncheckedIOException(e);
            }
        }

        /** Sends a packet: its opcode, then its size for a variable-size one, then the payload. */
        void send(final int opcode, final int sizeBytes, final byte[] payload) throws IOException {
            out.write(opcode);
            // With sizeBytes 0 no size is written; with 1 only the low eight bits of the length go
            // out, so that form suits payloads of up to 255 bytes.
            if (sizeBytes == 2) {
                out.writeShort(payload.length);
            } else if (sizeBytes == 1) {
                out.write(payload.length);
            }
            out.write(payload);
            out.flush();
        }
    }

    @AfterEach
    void stopServer() throws IOException {
        server.listener.close();
        // client stays null if the game never connected before the listener closed.
        if (server.client != null) {
            server.client.close();
        }
    }

    /** Submits the account ann/password on the login form and runs the login step against the server. */
    private Server login(final Game game, final String password) throws Exception {
        server = new Server();
        // The fixed seed 77 reaches the server as the machine value.
        SeedStore.seed = 77;
        // gameState 1 is the form state that login starts from, and an accepted login moves it to
        // 3.
        game.gameState = 1;
        game.submitAccount("ann", password, null, false, false);
        game.login();
        // join waits for run to finish, so the login fields are set before the test reads them.
        server.join();
        return server;
    }

    /** Runs the connection's ticks until the condition holds, for at most two seconds. */
    private static void tickUntil(final Game game, final BooleanSupplier condition) throws InterruptedException {
        // At most 200 ticks with 10 ms sleeps give the server's writes time to arrive, and the
        // final assertion fails the test if the condition never held.
        for (int tick = 0; tick < 200 && !condition.getAsBoolean(); tick++) {
            game.processConnection();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Takes ints so values above 127, such as 226, need no cast at the call.
     */
    private static byte[] bytes(final int... values) {
        final byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    void anAcceptedLoginSendsTheBlockAndOpensTheSession() throws Exception {
        final Game game = new Game();
        final Server server = login(game, "pw");
        assertEquals(1, server.type);
        assertEquals(43594, server.revision);
        assertEquals(0, server.reconnecting);
        assertEquals(77, server.machine);
        assertEquals("ann", server.name);
        assertEquals("pw", server.password);

        // Acceptance opens a session on a STANDARD world with a profile named after the account,
        // whose items the HUD uses, while the local player stays unloaded until its look packet
        // arrives.
        assertEquals(1, game.requestStatus);
        assertFalse(game.busy);
        assertNull(game.accountRequest);
        assertEquals(3, game.gameState);
        assertTrue(game.hasExtraSlots());
        assertEquals(WorldType.STANDARD, game.session.config.type);
        assertEquals("ann", game.session.profile.name);
        assertSame(game.session.profile.items, game.hud.overlay.elementManager);
        assertNotNull(game.statusBars);
        assertFalse(game.localPlayer.loaded);
    }

    @Test
    void aRefusalOrNoServerKeepsTheForm() throws Exception {
        final Game game = new Game();
        final Server server = login(game, "");
        assertEquals(3, game.requestStatus);
        // The game closed its socket after the refusal, so the server reads end of stream.
        assertEquals(-1, server.in.read());
        assertEquals(1, game.gameState);
        assertNull(game.session);
        assertNull(game.connection);
        assertFalse(game.busy);

        // With the listener closed the connection fails, and requestStatus is -1 instead of a code
        // sent by a server.
        server.listener.close();
        game.submitAccount("ann", "pw", null, false, false);
        game.login();
        assertEquals(-1, game.requestStatus);
        assertEquals(1, game.gameState);
        assertNull(game.connection);
        assertFalse(game.busy);
    }

    @Test
    void eachPacketReachesItsConsumer() throws Exception {
        // The NPC packet needs NPC 0 loaded, so the game comes from NpcDefinitionTest.load.
        final Game game = NpcDefinitionTest.load(GameAction.PRIMARY);
        final Server server = login(game, "pw");
        final byte[] look = new byte[48];
        look[0] = 1;
        look[15 + 2] = 4;
        for (int i = 20; i < 34; i++) {
            look[i] = (byte) (i == 32 ? 0 : i == 33 ? 9 : 255);
        }
        server.send(15, 1, look);
        // The last four bytes 0, 1, 226, 64 make 0x0001E240, which is 123456, the value varp 5
        // gets.
        server.send(4, 0, bytes(0, 5, 0, 1, 226, 64));
        // Stat 3 followed by two shorts: 99 becomes the current value and 120 the maximum.
        server.send(44, 0, bytes(3, 0, 99, 0, 120));
        server.send(12, 1, "Welcome, ann\n".getBytes());
        server.send(36, 0, bytes(50, 60, 1));
        server.send(64, 0, bytes(1, 4));
        server.send(47, 0, bytes(1, 2, 0, 120, 0, 3));
        server.send(8, 0, bytes(1, 145, 1, 168));
        server.send(70, 0, bytes(0, 5, 0, 0, 52, 60));
        server.send(70, 0, bytes(0, 5, 0, 0, 53, 60));
        // Waits for the effect of the last packet, the NPC's second step to 53, since the packets
        // before it are read first in the same stream.
        tickUntil(game, () -> game.npcs[5] != null && game.npcs[5].pathX[0] == 53);

        assertTrue(game.localPlayer.loaded);
        assertEquals(1, game.localPlayer.seed);
        assertEquals(4, game.localPlayer.recolorIndices[2]);
        assertEquals(-1, game.localPlayer.standAnimationId);
        assertEquals(9, game.localPlayer.lastRef);
        assertEquals(123456, game.varps[5]);
        assertEquals(99, game.currentStats[3]);
        assertEquals(120, game.maxStats[3]);
        assertEquals("Welcome, ann", game.messages.getLast());
        // the position, then a running step to the east
        assertEquals(50 * 128 + 64, game.localPlayer.worldX);
        assertArrayEquals(new int[] { 51, 50 }, new int[] { game.localPlayer.pathX[0], game.localPlayer.pathX[1] });
        assertTrue(game.localPlayer.pathRunning[0]);
        // the hit mark's damage comes at ten times what is shown
        assertEquals(1, game.localPlayer.hitMarks[0].variant);
        assertEquals(MarkerKind.GAMMA, game.localPlayer.hitMarks[0].kind);
        // The packet carries 120, which the hit mark keeps as 12.
        assertEquals(12, game.localPlayer.hitMarks[0].value);
        assertEquals(3, game.localPlayer.hitMarks[0].count);
        assertEquals(Game.currentCycle + 50, game.localPlayer.hitMarkExpiry[0]);
        // the region moves the scene's origin
        assertEquals(401, game.offsetX);
        assertEquals(424, game.offsetY);
        // the NPC appears at its tile, then steps to the next one
        assertEquals("Tamsel", game.npcs[5].renderer.label);
        assertEquals(52, game.npcs[5].pathX[1]);
        assertEquals(1, game.npcs[5].pathLength);
    }

    @Test
    void aPacketComesWholeAcrossReadsAndOneWithoutAHandlerIsSkippedBySize() throws Exception {
        final Game game = new Game();
        final Server server = login(game, "pw");
        final int messages = game.messages.size();
        // Opcode 12 with size 13, the length of "Welcome, ann\n", but only 3 of its bytes, so no
        // message may appear until the other 10 arrive.
        server.out.write(bytes(12, 13, 'W', 'e', 'l'));
        server.out.flush();
        for (int tick = 0; tick < 10; tick++) {
            game.processConnection();
            Thread.sleep(10);
        }
        assertEquals(messages, game.messages.size());
        server.out.write("come, ann\n".getBytes());
        server.out.flush();
        tickUntil(game, () -> game.messages.size() > messages);
        assertEquals("Welcome, ann", game.messages.getLast());

        // 53 carries a two-byte size and 2 one byte; neither has a handler
        server.send(53, 2, new byte[300]);
        server.send(2, 0, bytes(4));
        server.send(4, 0, bytes(0, 6, 0, 0, 0, 7));
        // varp 6 reaching 7 shows that both packets without a handler were skipped by their sizes
        // and that their bytes were not read as the next opcode.
        tickUntil(game, () -> game.varps[6] == 7);
    }

    @Test
    void theOutgoingPacketsReachTheServerKeyedByTheLoginsCipher() throws Exception {
        final Game game = StakePanelTest.game();
        final Server server = login(game, "pw");
        // Each selection, 4 and then 0, queues one packet: opcode 149 followed by the item as an
        // int.
        StakePanel.setSelected(4);
        StakePanel.setSelected(0);
        game.processConnection();
        // processConnection sent the queued packets, leaving the buffer's position at 0.
        assertEquals(0, game.outBuffer.position);
        final RandomGenerator cipher = new RandomGenerator(server.seed);
        for (final int item : new int[] { 4, 0 }) {
            // Each opcode byte went out with the next value of a RandomGenerator seeded from the
            // login's four seed ints added on, so subtracting that value and keeping eight bits
            // gives back 149. The generator is drawn once per packet, in the order the packets
            // were sent.
            assertEquals(149, server.in.read() - cipher.nextInt() & 0xff);
            assertEquals(item, server.in.readInt());
        }
    }

    @Test
    void aDroppedConnectionReturnsToTheForm() throws Exception {
        final Game game = new Game();
        final Server server = login(game, "pw");
        // Closing the server's socket makes the game's reads reach end of stream.
        server.client.close();
        tickUntil(game, () -> {
            if (game.connection == null) {
                return true;
            }
            // Each tick that still sees a connection queues a packet, so outgoing data is waiting
            // when the drop is found.
            game.outBuffer.putOpcode(149);
            game.outBuffer.putInt(1);
            return false;
        });
        assertEquals(1, game.gameState);
        assertNull(game.session);
        // After the drop, the cipher is cleared and the buffer is empty, so the packets that were
        // queued are gone.
        assertNull(game.outBuffer.cipher);
        assertEquals(0, game.outBuffer.position);
    }
}
