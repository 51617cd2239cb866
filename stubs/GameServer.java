/*
 * Stand-in for the game server, which these machines can't reach. It listens
 * on 127.0.0.1 at the port given, reads each client's login block, refuses (3)
 * a login whose name or password is empty and accepts (1) any other; then it
 * sends, from the player's state it keeps, the player's look, each skill's
 * levels, a welcome naming the account, the scene's origin, a position and
 * one NPC beside it, the items the player holds (container 5382), the six
 * stake goals (51560-51565) and, while no goal has an item, opens the stake
 * panel (51000), and from then on its HUD timer each second until it runs out.
 * It reads the client's packets, their opcodes keyed by the login's cipher,
 * prints each opcode and size, sends a chat message back as a message and
 * makes a staked item the first free goal: it sends that goal, and closes the
 * panel. It takes the cipher and the packet sizes from the client's classes:
 *
 *     mvn -B -q compile
 *     java -cp target/classes stubs/GameServer.java PORT
 *     java -Dserver.host=127.0.0.1 -Dserver.port=PORT ...
 */

import app.config2.OpcodeTable;
import app.stream.RandomGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

public class GameServer {
    /** The sizes of the client's packets by opcode: -1 a byte of size follows the opcode. */
    private static final Map<Integer, Integer> CLIENT_SIZES = Map.of(103, -1, 149, 4);

    /** What a packet's payload holds. */
    private interface Payload {
        void write(DataOutputStream out) throws IOException;
    }

    /** A player's state while connected. */
    private static final class Player {
        final String name;
        final int[] colours = { 0, 3, 2, 0, 1 };
        final int[] levels = new int[25];
        int x = 50;
        int y = 50;
        int originX = 401;
        int originY = 424;
        /** The items held, each id + 1, and their amounts. */
        final int[] items = { 1, 5 };
        final long[] amounts = { 1, 25 };
        /** The item of each stake goal, -1 none. */
        final int[] goals = { -1, -1, -1, -1, -1, -1 };
        /** The HUD timer: its kind (an index of app.hud.element.Kind) and the seconds left. */
        final int timerKind = 0;
        int timerLeft = 90;

        Player(final String name) {
            this.name = name;
            Arrays.fill(levels, 1);
            levels[3] = 10;
        }
    }

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("game server on 127.0.0.1:" + port);
        while (true) {
            final Socket socket = listener.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /**
     * Sends a packet: its opcode, its size where OpcodeTable gives the
     * opcode none (-1 a byte, -2 a short), then the payload.
     */
    private static void send(final DataOutputStream out, final int opcode, final Payload payload) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        payload.write(new DataOutputStream(bytes));
        synchronized (out) {
            out.write(opcode);
            if (OpcodeTable.table[opcode] == -1) {
                out.write(bytes.size());
            } else if (OpcodeTable.table[opcode] == -2) {
                out.writeShort(bytes.size());
            }
            bytes.writeTo(out);
            out.flush();
        }
    }

    /**
     * Sends the player's HUD timer each second while the client is
     * connected (182: its kind, then its seconds left in 4 bytes), then -1
     * when it has run out.
     */
    private static void sendTimer(final DataOutputStream out, final Player player) {
        try {
            for (; player.timerLeft >= -1; player.timerLeft--) {
                final int left = player.timerLeft;
                send(out, 182, p -> {
                    p.write(player.timerKind);
                    p.writeInt(left);
                });
                if (left >= 0) {
                    Thread.sleep(1000);
                }
            }
        } catch (IOException | InterruptedException e) {
            System.out.println(e);
        }
    }

    /**
     * Sends a stake goal: its item (65535 none), 10 of it wanted, the amount
     * the player holds, its state (0 no item, 1 under way, 3 reached) and the
     * worth of one, 1.
     */
    private static void sendGoal(final DataOutputStream out, final Player player, final int goal) throws IOException {
        final int item = player.goals[goal];
        long held = 0;
        for (int i = 0; i < player.items.length; i++) {
            held += player.items[i] == item + 1 ? player.amounts[i] : 0;
        }
        final long amount = held;
        send(out, 50, p -> {
            p.writeShort(51560 + goal);
            p.writeShort(item == -1 ? 65535 : item);
            p.writeInt(10);
            p.writeInt((int) amount);
            p.write(item == -1 ? 0 : amount >= 10 ? 3 : 1);
            p.writeInt(1);
        });
    }

    private static String readLine(final DataInputStream in) throws IOException {
        final StringBuilder text = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            text.append((char) c);
        }
        return text.toString();
    }

    private static void serve(final Socket socket) {
        try (socket) {
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            final byte[] bytes = new byte[in.readUnsignedByte()];
            in.readFully(bytes);
            final DataInputStream block = new DataInputStream(new ByteArrayInputStream(new BigInteger(bytes).toByteArray()));
            final int type = block.readUnsignedByte();
            final int revision = block.readInt();
            final int reconnecting = block.readUnsignedByte();
            final int[] seed = new int[4];
            for (int i = 0; i < seed.length; i++) {
                seed[i] = block.readInt();
            }
            final long machine = block.readLong();
            final Player player = new Player(readLine(block));
            final String password = readLine(block);
            System.out.println("login of " + player.name + ": type " + type + ", revision " + revision
                    + ", reconnecting " + reconnecting + ", machine " + machine);
            if (player.name.isEmpty() || password.isEmpty()) {
                out.write(3);
                out.flush();
                return;
            }
            out.write(new byte[] { 1, 1, 0 });
            send(out, 15, p -> {
                p.write(new byte[3 + 12]);
                for (final int colour : player.colours) {
                    p.write(colour);
                }
                for (int i = 0; i < 7; i++) {
                    p.writeShort(65535);
                }
                p.writeLong(0);
                p.write(new byte[6]);
            });
            for (int skill = 0; skill < player.levels.length; skill++) {
                final int level = player.levels[skill];
                final int index = skill;
                send(out, 44, p -> {
                    p.write(index);
                    p.writeShort(level);
                    p.writeShort(level);
                });
            }
            send(out, 12, p -> p.writeBytes("Welcome, " + player.name + "\n"));
            send(out, 8, p -> {
                p.writeShort(player.originX);
                p.writeShort(player.originY);
            });
            send(out, 36, p -> p.write(new byte[] { (byte) player.x, (byte) player.y, 1 }));
            send(out, 34, p -> {
                p.writeShort(5382);
                p.writeShort(player.items.length);
                for (int i = 0; i < player.items.length; i++) {
                    p.writeShort(player.items[i]);
                    p.writeLong(player.amounts[i]);
                }
            });
            for (int goal = 0; goal < player.goals.length; goal++) {
                sendGoal(out, player, goal);
            }
            if (Arrays.stream(player.goals).allMatch(item -> item == -1)) {
                send(out, 11, p -> p.writeShort(51000));
            }
            send(out, 70, p -> {
                p.writeShort(0);
                p.writeShort(0);
                p.write(new byte[] { (byte) (player.x + 2), (byte) player.y });
            });
            new Thread(() -> sendTimer(out, player)).start();

            final RandomGenerator cipher = new RandomGenerator(seed);
            for (int keyed = in.read(); keyed != -1; keyed = in.read()) {
                final int opcode = keyed - cipher.nextInt() & 0xff;
                final Integer size = CLIENT_SIZES.get(opcode);
                if (size == null) {
                    System.out.println(player.name + ": opcode " + opcode + " unknown, closing");
                    return;
                }
                final byte[] payload = new byte[size == -1 ? in.readUnsignedByte() : size];
                in.readFully(payload);
                System.out.println(player.name + ": opcode " + opcode + ", " + payload.length + " bytes");
                if (opcode == 103) {
                    send(out, 12, p -> p.writeBytes(player.name + ": " + new String(payload)));
                } else if (opcode == 149) {
                    int goal = 0;
                    while (goal < player.goals.length && player.goals[goal] != -1) {
                        goal++;
                    }
                    if (goal < player.goals.length) {
                        player.goals[goal] = new DataInputStream(new ByteArrayInputStream(payload)).readInt();
                        sendGoal(out, player, goal);
                        send(out, 11, p -> p.writeShort(65535));
                    }
                }
            }
            System.out.println(player.name + " left");
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
