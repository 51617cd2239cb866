package app.core;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import app.action.GameAction;
import app.archive.Archive;
import app.cache.CacheManager;
import app.cache.CacheSettings;
import app.codec.FrameSource;
import app.codec.NpcDefinition;
import app.codec.ObjectDef;
import app.codec.blocks.CollisionMap;
import app.config.DataLoader;
import app.config.FloatingTextLayer;
import app.config.Motion;
import app.config.Profile;
import app.config.Session;
import app.config.Slider;
import app.config.StatusBars;
import app.config.Switchable;
import app.config.WorldType;
import app.config2.AppDirectory;
import app.config2.OpcodeTable;
import app.form.FormController;
import app.form.TextEntryInput;
import app.core.cache.FileStore;
import app.graphics.Assets;
import app.graphics.BitmapFont;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.hud.ChatSender;
import app.hud.Hud;
import app.log.Logger2;
import app.resource.SeedStore;
import app.scene.EntityDefinition;
import app.scene.Header;
import app.scene.ModelNode;
import app.scene.ObjectDefinition;
import app.search.ListSearch;
import app.search.SearchResults;
import app.search.StakePanel;
import app.search.Stream;
import app.sprite.EntityData;
import app.stream.Buffer;
import app.stream.RandomGenerator;
import app.stream.SocketConnection;
import app.task.ResourceLoader;
import app.task.TimedLoader;
import app.terrain.MapLoader;
import app.terrain.TerrainMap;
import app.text.LayoutBuilder;
import app.text.LocDef;
import app.text.Metrics;
import app.twitter.TweetBanner;
import app.ui.dialog.ModeSelectDialog;
import app.ui.menu.MenuBar;
import app.ui.menu.MenuPanel;
import particle.ParticleSystem;

/**
 * The game client: it starts the program, holds the game's state and runs the
 * game thread that draws every frame.
 */
public class Game extends AppContext implements Runnable {
    private static final long serialVersionUID = 1L;

    /** The mode of the data that only the primary data set has. */
    public static final GameAction MODE_OFF = GameAction.PRIMARY;
    /** Whether the game runs without the servers. */
    public static boolean offline;

    private GameAction action = GameAction.PRIMARY;
    public volatile boolean running;

    /** The numbered files of each category of the cache, by category. */
    public final FileStore[] archives = { new FileStore(), new FileStore(), new FileStore(), new FileStore(),
            new FileStore(), new FileStore() };
    /** The on-demand loader of those files. */
    public final ResourceLoader resourceLoader = new ResourceLoader();
    private final TimedLoader timedLoader = new TimedLoader();
    /**
     * loadArchive clears this, then reads it after timedLoader.load. Only handle sets it.
     */
    private Object fetched;

    /** The screen shown: 0 the title screen, then the login forms and the game. */
    public int gameState;
    /** The login screen's panels and its input box. */
    public Sprite[] panels;
    public Sprite inputBox;
    /** The button under the mouse, or -1. */
    public int hoverButton = -1;
    /** The state of the account request: 0 sent, then the server's answer (1 accepted), -1 when no server answered. */
    public int requestStatus;
    /** Whether an account request is on its way. */
    public boolean busy;
    /** The account request that the login step sends: name, password. */
    public String[] accountRequest;
    /** The login form (gameState 1) and the new account's form (gameState 2). */
    public final TextEntryInput loginForm = new TextEntryInput(this);
    public final FormController accountForm = new FormController(this);
    /** The game's messages to the player, the newest last; drawn in the bottom bar, the newest at its foot. */
    public final LinkedList<String> messages = new LinkedList<String>();

    public Session session;
    /** The actor attacked, and the actor under the mouse. */
    public Object target;
    public Object hoverTarget;
    /** The text of the status line: what a click on the thing under the mouse does. */
    public String statusText = "";
    public int selectedIndex;
    public int pendingAction;
    public int pendingTarget;

    /**
     * The camera: the scene's plane and origin, and where it is and looks: x
     * and y across the scene, z its height (negative up), angle x its yaw and
     * angle y its pitch (128 to 383).
     */
    public int plane;
    public int offsetX;
    public int offsetY;
    public int motionX;
    public int motionY;
    public int motionZ;
    public int motionAngleX;
    public int motionAngleY;
    /** Held while a frame is drawn, and while the scene changes. */
    private final ReentrantLock frameLock = new ReentrantLock();
    /** The scene of the origin, or null while its map file is not here; its tiles' heights and each level's collision. */
    public TerrainMap scene;
    public final int[][][] tileHeights = new int[4][105][105];
    public final CollisionMap[] collision = { new CollisionMap(), new CollisionMap(), new CollisionMap(),
            new CollisionMap() };
    /** The camera's flight over the scene before the game. */
    public final Motion motion = new Motion(this);
    /** The texts floating over the game, the particles drawn in the scene and the scene's minimap. */
    public final FloatingTextLayer floatingText = new FloatingTextLayer(this);
    public final List<ParticleSystem> particles = new ArrayList<ParticleSystem>();
    public Sprite minimap;
    /** The size of the view that the scene's visibility was built for. */
    private int viewWidth;
    private int viewHeight;

    public BitmapFont2 font;
    public BitmapFont2 smallFont;
    public BitmapFont2 titleFont;
    public BitmapFont2 overlayFont;
    public BitmapFont[] fonts;
    /** The graphics archive, the marker icons and the sizes of the screen; null until the graphics are loaded. */
    public static GameScreen screen;
    /** The preview of a player's look and its custom colours. */
    public static PreviewPanel previewPanel = new PreviewPanel();
    /** The menu drawn over the game, or null; and the theme menus are drawn in. */
    public static MenuPanel activeMenu;
    public static final Skin skin = new Skin();
    /** The panel of the latest tweet, at the left edge; null until the sprites are loaded. */
    public TweetBanner tweetBanner;

    /** The kinds of definitions that Resource.forType looks up. */
    public enum Kind {
        FRAME, OBJECT, NPC
    }

    /** The mask of the low n + 1 bits, by n. */
    public static final int[] bitMasks = new int[32];
    /** The colours a player's appearance picks from, per body part; the models carry the first. */
    public static final int[][] colorPalettes = new int[5][12];
    /** The second colour of the torso, picked with the torso's. */
    public static final int[] altPalette = new int[12];
    /** The frames counted since the start. */
    public static int currentCycle;
    /** The game's variables, that varbits and definitions read. */
    public final int[] varps = new int[2000];
    public GameSettings settings = new GameSettings();
    /** Where the last point given to projectToScreen falls on the screen. */
    public int screenX;
    public int screenY;

    /** The player of this client; its look is decoded from the server's updates. */
    public LocDef localPlayer;
    /** The skills' levels now and at most, by skill. */
    public final int[] currentStats = new int[25];
    public final int[] maxStats = new int[25];
    /** The ticks for which the game's panels stay hidden. */
    public int pauseTicks;
    /** The bank's tab shown: 0 all of them, else its index in RowCounter.EMPTY_ROWS. */
    public int bankTab;
    /** The interface shown in the game's main area, by id; -1 while none is. */
    public int openInterface = -1;
    /** Amounts written with their thousands grouped. */
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    /** Whether the player has the stake panel's extra slots, the ones from 51011 on. */
    public boolean extraSlots;
    /** The top of the chat area in the classic view: the 503-pixel-high frame less the chat's 165. */
    public int chatTop = 338;
    /** Cleared when the item search is reset (ListSearch.reset); nothing else sets or reads it. */
    public static Object searchState;
    /** The local player's status bars, made with the session. */
    public StatusBars statusBars;
    /**
     * Hands a slider's position, when it is let go, to the session's profile
     * setting that the slider shows (Profile puts the settings' steps on the
     * sliders 40099, 40102, 40105 and 40108): the index of the nearest step.
     */
    public final Switchable sliderListener = new Switchable() {
        @Override
        public void onChange(final Slider slider) {
            // The ids line up with the steps lists: 40099 sizes, 40102 rates, 40105 steps, 40108
            // speeds.
            final int[] ids = { 40099, 40102, 40105, 40108 };
            final int[][] steps = { Profile.sizes, Profile.rates, Profile.steps, Profile.speeds };
            for (int s = 0; s < ids.length; s++) {
                if (Screen.cache[ids[s]] == null || Screen.cache[ids[s]].control != slider) {
                    continue;
                }
                int nearest = -1;
                for (int i = 0; i < steps[s].length; i++) {
                    // The comparison is strict, so on a tie the earlier step is kept.
                    if (nearest == -1 || Math.abs(steps[s][i] - slider.getPosition()) < Math
                            .abs(steps[s][nearest] - slider.getPosition())) {
                        nearest = i;
                    }
                }
                // An empty steps list ends the whole call.
                if (nearest == -1) {
                    return;
                }
                if (s == 0) {
                    session.profile.setSizeIndex(nearest);
                } else if (s == 1) {
                    session.profile.setRateIndex(nearest);
                } else if (s == 2) {
                    session.profile.setStepIndex(nearest);
                } else {
                    session.profile.setSpeedIndex(nearest);
                }
            }
        }

        @Override
        public boolean isOn() {
            return false;
        }
    };

    /**
     * Opens the interface of that id (-1 none); the item search is open while
     * the stake panel (51000) is.
     */
    public void switchInterface(final int id) {
        // Reopening 51000 keeps the search. Opening anything else while the search is open resets
        // it.
        if (id == 51000) {
            Stream.open = true;
        } else if (Stream.open) {
            ListSearch.reset();
        }
        openInterface = id;
    }

    /**
     * Draws a component at (x, y): the stake panel's part that it is, even
     * while hidden, as that part shows or hides it; then, while it is shown,
     * its children at their offsets less its scroll, its text, its items in
     * rows of 10 slots of 40 pixels and its slider.
     */
    public void drawInterface(final Screen component, final int x, final int y) {
        if (component.kind == 1) {
            StakePanel.drawSlot(this, component, x, y);
        } else if (component.kind == 2) {
            StakePanel.drawProgressBar(this, component, x, y);
        } else if (component.kind == 3) {
            StakePanel.drawSelectedIcon(this, component, x, y);
        } else if (component.kind == 4) {
            StakePanel.drawPreview(this, component, x, y);
        }
        if (!component.visible) {
            return;
        }
        for (int i = 0; component.children != null && i < component.children.length; i++) {
            if (Screen.cache[component.children[i]] != null) {
                // A child sits at its offset less the parent's scroll: at offset 50 with scroll 30
                // it is drawn 20 down.
                drawInterface(Screen.cache[component.children[i]], x + component.childX[i],
                        y + component.childY[i] - component.scroll);
            }
        }
        if (component.font != null) {
            component.font.drawString(component.text, x, y + component.font.lineHeight, component.colour, 0);
        }
        for (int i = 0; component.slots != null && i < component.slots.length; i++) {
            // A slot holds the item's id plus 1, with 0 for empty: 996 draws item 995. Slot 13
            // lands 120 across and 40 down.
            final Sprite item = component.slots[i] > 0
                    ? FrameSource.getFrame((int) component.slots[i] - 1, component.slotAmounts[i], 0, null)
                    : null;
            if (item != null) {
                item.draw(x + i % 10 * 40, y + i / 10 * 40);
            }
        }
        if (component.control != null) {
            component.control.drag(component, x, y);
        }
    }

    /**
     * @return the id of the deepest shown component of the one drawn at (x, y)
     *         whose box this tick's click fell in, or -1
     */
    private int componentAt(final Screen component, final int x, final int y) {
        if (component == null || !component.visible) {
            return -1;
        }
        // Children are tried last to first, so the one drawn on top takes the click.
        for (int i = component.children == null ? -1 : component.children.length - 1; i >= 0; i--) {
            final int id = componentAt(Screen.cache[component.children[i]], x + component.childX[i],
                    y + component.childY[i] - component.scroll);
            if (id != -1) {
                return id;
            }
        }
        // The box includes its edges: x to x + width - 1.
        return clickedIn(x, x + component.width - 1, y, y + component.height - 1) ? component.id : -1;
    }

    /**
     * Hands this tick's click in the open interface to the menu bar: the id
     * of the deepest shown component it fell in, where a row of the list
     * 43200 that shows a label stands for the id whose label it shows. Keys
     * typed while the item search is open edit its text.
     */
    public void processInterfaceInput() {
        if (clickType == 1) {
            int id = componentAt(Screen.cache[openInterface], 0, 0);
            final Screen list = Screen.cache[43200];
            // Rows 43201 and up are the list's children: row 43205 reads labels[4].
            if (list != null && id > 43200 && id <= 43200 + list.children.length
                    && SearchResults.labels[id - 43201] != null) {
                id = SearchResults.labelIdOf(id);
            }
            MenuBar.handleKey(id);
        }
        // Keys are taken from the queue only while the search is open. Otherwise they stay for
        // other readers.
        for (int key; Stream.open && (key = pollKey()) != -1;) {
            // 8 is backspace. Printable ASCII, 32 to 126, is appended, and any other key still
            // marks the search pending.
            if (key == 8 && !ListSearch.searchText.isEmpty()) {
                ListSearch.searchText = ListSearch.searchText.substring(0, ListSearch.searchText.length() - 1);
            } else if (key >= 32 && key < 127) {
                ListSearch.searchText += (char) key;
            }
            ListSearch.searchPending = true;
        }
    }

    /**
     * Draws the local player's status bars, the open interface and, while it
     * is open, the item search in the chat area.
     */
    private void drawInterfaces() {
        if (session != null && statusBars != null) {
            statusBars.draw();
        }
        if (openInterface != -1 && Screen.cache[openInterface] != null) {
            drawInterface(Screen.cache[openInterface], 0, 0);
        }
        if (Stream.open) {
            // The classic view puts the chat at chatTop. The resizable one puts it 165 above the
            // bottom.
            ListSearch.drawList(font, 0xffffff, false, smallFont, 0xff981f, false, classicMode ? chatTop : height - 165);
        }
    }

    public boolean hasExtraSlots() {
        return extraSlots;
    }

    /**
     * @return the colour an amount is written in: yellow below 100,000, white
     *         below 10 million, green from there
     */
    public int amountColor(final int amount) {
        return amount < 100000 ? 0xffff00 : amount < 10000000 ? 0xffffff : 0x00ff80;
    }

    /**
     * @return an amount of 100,000 or more in short: thousands below 10 million, else millions
     */
    public static String formatLargeAmount(final int amount) {
        // Both round down: 150,000 gives "150K" and 12,345,678 gives "12M".
        return amount < 10000000 ? amount / 1000 + "K" : amount / 1000000 + "M";
    }

    /**
     * Draws a vertical scrollbar of that height at (x, y): its track, and
     * the thumb placed by the scroll offset within the content's height;
     * translucent over the scene. The last flag is not used here.
     */
    public void drawScrollbar(final int height, final int scroll, final int y, final int x, final int contentHeight,
            final boolean translucent, final boolean unused) {
        // The thumb is height * height / content, but at least 8: height 200 with content 800
        // gives 50. When the content fits, the thumb fills the track, which also avoids dividing
        // by zero.
        final int thumb = contentHeight <= height ? height : Math.max(8, height * height / contentHeight);
        // Scroll 0 puts the thumb at y, and scroll content - height puts it at the track's foot:
        // for 800 in 200 with thumb 50, scroll 600 gives y + 150.
        final int top = contentHeight <= height ? y : y + scroll * (height - thumb) / (contentHeight - height);
        Rasterizer2.fillRectBlend(x, y, 16, height, 0x3e3529, translucent ? 100 : 256);
        Rasterizer2.fillRectBlend(x, top, 16, thumb, 0x7a6a50, translucent ? 160 : 256);
        Rasterizer2.drawRectOutline(x, top, 16, thumb, 0x000000);
    }

    /** The HUD drawn over the scene. */
    public final Hud hud = new Hud();
    /** The state of the open menu: 0 while no menu is open. */
    public int menuState;
    /** The bar at the bottom of the resizable screen, below the scene. */
    public final Dimension bottomBar = new Dimension(510, 154);
    /** The packets to the game server; their cipher (Buffer.cipher) comes with the connection. */
    public final Buffer outBuffer = Buffer.obtain();
    /** The connection to the game server while logged in, else null. */
    public SocketConnection connection;
    /** The incoming packet: its opcode (-1 between packets), its size and its bytes, from data[0]. */
    private int opcode = -1;
    private int packetSize;
    /**
     * 65536 bytes hold any payload whose size fits the 2-byte size of a -2 packet.
     */
    private final Buffer inBuffer = new Buffer(new byte[65536]);
    /** The NPCs that the game server shows, by their index. */
    public final LayoutBuilder[] npcs = new LayoutBuilder[2048];

    /**
     * @return whether the HUD takes the mouse: no menu is open over it
     */
    public boolean canInteract() {
        return menuState == 0;
    }

    public boolean isResizable() {
        return !classicMode;
    }

    static {
        for (int n = 0; n < 32; n++) {
            // The shift is done in long so that n = 31 works: 2^32 - 1 cast to int is -1, all bits
            // set. n = 0 gives 1.
            bitMasks[n] = (int) ((2L << n) - 1);
        }
        for (int i = 0; i < 12; i++) {
            for (int part = 0; part < 5; part++) {
                // Part 1 and index 2: (13 + 10) % 64 = 23, so 23 << 10 | 512 | 70 = 24134.
                colorPalettes[part][i] = (part * 13 + i * 5) % 64 << 10 | 4 << 7 | 70;
            }
            // Taking 30 from the low field of 70 leaves 40 with no borrow, so only the lowest 7
            // bits change.
            altPalette[i] = colorPalettes[1][i] - 30;
        }
    }

    /**
     * Projects the point (x, y, z) of the world, y its height, through the
     * camera to screenX and screenY; both are -1 when it is behind the camera.
     */
    public void projectToScreen(final int x, final int y, final int z) {
        final int dx = x - motionX;
        // The world's y is the height, so it pairs with the camera's motionZ. The world's z pairs
        // with motionY.
        final int dy = y - motionZ;
        final int dz = z - motionY;
        final int pitchSin = Model.sinTable[motionAngleY];
        final int pitchCos = Model.cosTable[motionAngleY];
        final int yawSin = Model.sinTable[motionAngleX];
        final int yawCos = Model.cosTable[motionAngleX];
        final int viewX = dz * yawSin + dx * yawCos >> 16;
        final int depth = dz * yawCos - dx * yawSin >> 16;
        final int viewY = dy * pitchCos - depth * pitchSin >> 16;
        final int viewZ = dy * pitchSin + depth * pitchCos >> 16;
        // Points closer than 50 ahead, or behind, get no screen position.
        if (viewZ < 50) {
            screenX = screenY = -1;
            return;
        }
        // The depth divides the point scaled by 512: viewX 100 at viewZ 1024 lands 50 pixels right
        // of centre.
        screenX = Rasterizer.centerX + (viewX << 9) / viewZ;
        screenY = Rasterizer.centerY + (viewY << 9) / viewZ;
    }

    public static void main(final String[] args) throws Exception {
        // The Game is built first, so getInstance has it when the game is started.
        new Game();
        new ModeSelectDialog(GameAction.PRIMARY);
    }

    public static Game getInstance() {
        return (Game) AppContext.getInstance();
    }

    /**
     * Opens the game window and starts the game thread.
     */
    public static void startGame() throws UnknownHostException {
        final Game game = getInstance();
        game.openWindow();
        game.running = true;
        game.handleEvent(game, Thread.NORM_PRIORITY);
    }

    public boolean isDebugEnabled() {
        return AppDirectory.debugMode;
    }

    public void setAction(final GameAction action) {
        this.action = action;
    }

    public GameAction getMode() {
        return action;
    }

    @Override
    public void run() {
        try {
            // setOffset reads the maps category, so it must come after loadData. Any failure
            // leaves gameState 0, yet the loop still runs.
            CacheManager.prepareCache(Logger2.getCacheDirectory());
            loadGraphics(loadArchive("graphics"));
            loadData();
            setOffset(motion.offsetX, motion.offsetY);
            gameState = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (running) {
            // Taken once a tick, before anything reads clickType.
            takeClick();
            ChatSender.onTick(clickX, clickY, clickType);
            if (clickType != 0 && tweetBanner != null && tweetBanner.isActive()) {
                tweetBanner.setEnabled(!tweetBanner.isEnabled());
            }
            // Input goes to one reader only: an open menu first, then the login forms, then the
            // open interface.
            if (activeMenu != null) {
                activeMenu.pick(pollKey());
            } else if (gameState == 1) {
                loginForm.processInput();
            } else if (gameState == 2) {
                accountForm.handleInput();
            } else if (openInterface != -1) {
                processInterfaceInput();
            }
            // The login runs on this thread, so the frame waits while the server answers.
            if (accountRequest != null) {
                login();
            } else if (connection != null) {
                processConnection();
            }
            moveCamera();
            currentCycle++;
            beginFrame();
            // The lock covers the drawing only, so a scene change made elsewhere waits for the
            // frame.
            try {
                drawFrame();
            } finally {
                endFrame();
            }
            showFrame();
            try {
                // 20 ms a tick gives at most about 50 ticks a second. An interrupt ends the loop.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Hands an account request to the login step: the name, the password,
     * and whether it reconnects or creates the account.
     */
    public void submitAccount(final String name, final String password, final String email, final boolean reconnecting,
            final boolean creating) {
        // email and creating are not used here. Whether an account is created follows gameState at
        // login.
        busy = true;
        accountRequest = new String[] { name, password };
        AppDirectory.reconnecting = reconnecting;
    }

    /**
     * The login step: connects to the game server (the settings server.host
     * and server.port), sends the account request in its login block and
     * takes the answer into requestStatus. Accepted (1), the outgoing
     * opcodes take their cipher, the session opens with its status bars and
     * the profile of that name and the game begins; else the form stays.
     */
    void login() {
        final String[] request = accountRequest;
        // Cleared first, so a request is sent once even when it fails.
        accountRequest = null;
        AppDirectory.connecting = true;
        try {
            if (SeedStore.seed == -1) {
                SeedStore.initSeed();
            }
            connection = new SocketConnection(this, new Socket(System.getProperty("server.host", "127.0.0.1"),
                    Integer.getInteger("server.port", 43594)));
            // The four random ints go in the login block and then seed outBuffer's cipher, so both
            // ends share them.
            final int[] seed = new int[4];
            final Random random = new Random();
            final Buffer block = Buffer.obtain();
            // 2 when sent from the new account's form (gameState 2), else 1.
            block.writeByte(gameState == 2 ? 2 : 1);
            block.putInt(AppDirectory.revision);
            block.writeByte(AppDirectory.reconnecting ? 1 : 0);
            for (int i = 0; i < seed.length; i++) {
                seed[i] = random.nextInt();
                block.putInt(seed[i]);
            }
            block.writeLong(SeedStore.seed);
            block.writeString(request[0]);
            block.writeString(request[1]);
            block.writeBigInteger();
            connection.writeBytes(block.position, block.data);
            requestStatus = connection.read();
            // Any answer but 1 closes the connection and leaves the form showing.
            if (requestStatus != 1) {
                connection.close();
                connection = null;
                return;
            }
            extraSlots = connection.read() == 1;
            session = new Session();
            // The server sends the world type's ordinal.
            session.config.type = WorldType.values()[connection.read()];
            statusBars = new StatusBars(this);
            // Emptied before the cipher is set, so no earlier bytes go out under it.
            outBuffer.position = 0;
            outBuffer.cipher = new RandomGenerator(seed);
            Profile.open(request[0]);
            localPlayer = new LocDef();
            gameState = 3;
        } catch (IOException e) {
            // A connect, write or read failure gives -1.
            requestStatus = -1;
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            AppDirectory.connecting = false;
            busy = false;
        }
    }

    /**
     * The connection's tick: sends what outBuffer holds, then reads the
     * packets that have come whole, each framed by its size in OpcodeTable
     * (-1 a byte of size follows the opcode, -2 a short), and hands them to
     * handlePacket; a packet not yet whole waits for the next tick. A failed
     * write or read drops the connection.
     */
    void processConnection() {
        try {
            if (outBuffer.position > 0) {
                connection.writeBytes(outBuffer.position, outBuffer.data);
                outBuffer.position = 0;
            }
            for (int available = connection.available(); available > 0; available = connection.available()) {
                // opcode and packetSize outlive the tick, so a packet split over ticks resumes at
                // the step it stopped at.
                if (opcode == -1) {
                    opcode = connection.read();
                    packetSize = OpcodeTable.table[opcode];
                    available--;
                }
                if (packetSize == -1) {
                    if (available < 1) {
                        return;
                    }
                    packetSize = connection.read();
                    available--;
                } else if (packetSize == -2) {
                    if (available < 2) {
                        return;
                    }
                    // The 2-byte size is read through inBuffer from position 0, most significant
                    // byte first.
                    connection.readFully(inBuffer.data, 2);
                    inBuffer.position = 0;
                    packetSize = inBuffer.readUShort();
                    available -= 2;
                }
                // The payload is read only once all of it has come.
                if (available < packetSize) {
                    return;
                }
                connection.readFully(inBuffer.data, packetSize);
                inBuffer.position = 0;
                final int received = opcode;
                // Reset before the packet is handled, so the next read starts at a new opcode.
                opcode = -1;
                handlePacket(received, inBuffer);
            }
        } catch (IOException e) {
            // A failed connection drops the session, the cipher and the NPCs, and goes back to the
            // login form.
            connection.close();
            connection = null;
            opcode = -1;
            session = null;
            outBuffer.cipher = null;
            outBuffer.position = 0;
            Arrays.fill(npcs, null);
            gameState = 1;
        }
    }

    /**
     * Hands a packet from the game server to its consumer; its payload is
     * in.data from 0, packetSize bytes. A packet with no case here is
     * skipped.
     */
    void handlePacket(final int opcode, final Buffer in) {
        switch (opcode) {
        case 12:
            showMessage(in.readString());
            break;
        case 15:
            localPlayer.decodeFrom(in);
            break;
        case 4:
            setOption(in.readUShort(), in.readInt());
            break;
        case 44:
            final int skill = in.readUByte();
            currentStats[skill] = in.readUShort();
            maxStats[skill] = in.readUShort();
            break;
        case 36:
            localPlayer.moveTo(in.readUByte(), in.readUByte(), in.readUByte() == 1);
            break;
        case 64:
            localPlayer.walk(in.readUByte() == 1, in.readUByte());
            break;
        case 47:
            // The variant's byte comes first in the packet. Java then reads the call's arguments
            // left to right, in the packet's order.
            final int variant = in.readUByte();
            localPlayer.addHitMark(in.readUByte(), variant, in.readUShort(), in.readUShort(), currentCycle);
            break;
        case 8:
            setOffset(in.readUShort(), in.readUShort());
            break;
        case 70:
            final int index = in.readUShort();
            final NpcDefinition definition = NpcDefinition.getDefinition(in.readUShort());
            // true only for an index that had no NPC.
            final boolean appears = npcs[index] == null;
            if (appears) {
                npcs[index] = new LayoutBuilder();
            }
            npcs[index].renderer = definition;
            npcs[index].moveTo(in.readUByte(), in.readUByte(), appears);
            break;
        case 11:
            final int opened = in.readUShort();
            // 65535 closes the interface.
            switchInterface(opened == 65535 ? -1 : opened);
            break;
        case 50:
            final Screen goal = Screen.cache[in.readUShort()];
            if (goal != null) {
                final int item = in.readUShort();
                goal.values = new int[] { item == 65535 ? -1 : item, in.readInt(), in.readInt() };
                goal.state = in.readUByte();
                goal.unitValue = in.readInt();
            }
            break;
        case 34:
            final Screen container = Screen.cache[in.readUShort()];
            final int count = in.readUShort();
            // Slots past count are emptied. If the component is missing, nothing is read, and the
            // next packet starts at data[0] anyway.
            for (int i = 0; container != null && i < container.items.length; i++) {
                container.items[i] = i < count ? in.readUShort() : 0;
                container.itemAmounts[i] = i < count ? in.readLong() : 0;
            }
            break;
        case 182:
            // The element kind is sent as its ordinal.
            hud.overlay.elementManager.place(app.hud.element.Kind.values()[in.readUByte()], in.readInt());
            break;
        }
    }

    /**
     * Shows a message to the player.
     */
    public void showMessage(final String text) {
        messages.add(text);
    }

    /**
     * Sets one of the game's variables (varps), an option of the player.
     */
    public void setOption(final int id, final int value) {
        varps[id] = value;
    }

    /**
     * Takes up the session's profile: the HUD draws and moves its timers,
     * which the profile keeps and saves.
     */
    public void refresh() {
        hud.overlay.elementManager = session.profile.items;
    }

    /**
     * Holds the drawing of frames until {@link #endFrame()}, so the scene can change.
     */
    public void beginFrame() {
        frameLock.lock();
    }

    public void endFrame() {
        frameLock.unlock();
    }

    /**
     * Moves the scene's origin.
     */
    public void setOffset(final int x, final int y) {
        offsetX = x;
        offsetY = y;
        // The map is rebuilt at once, under the frame lock.
        reloadMap();
    }

    /**
     * Loads the sprite table, the fonts and the interface components, from the
     * graphics archive of the cache, and makes the tweet panel, which draws with them.
     */
    public void loadGraphics(final Archive archive) {
        log("Loading sprites and fonts", 10);
        screen = new GameScreen(archive);
        Assets.sprites = Assets.load(archive, "sprites");
        smallFont = new BitmapFont2(Assets.load(archive, "smallfont"));
        font = new BitmapFont2(Assets.load(archive, "font"));
        titleFont = new BitmapFont2(Assets.load(archive, "titlefont"));
        overlayFont = new BitmapFont2(Assets.load(archive, "overlayfont"));
        Screen.load(archive, new BitmapFont2[] { smallFont, font, titleFont, overlayFont }, sliderListener);
        panels = Assets.load(archive, "panels");
        inputBox = Assets.load(archive, "inputbox")[0];
        fonts = new BitmapFont[] { new BitmapFont(this, Font.SANS_SERIF, Font.PLAIN, 11, true),
                new BitmapFont(this, Font.SANS_SERIF, Font.PLAIN, 12, true),
                new BitmapFont(this, Font.SANS_SERIF, Font.BOLD, 12, true),
                new BitmapFont(this, Font.SANS_SERIF, Font.BOLD, 14, true) };
        tweetBanner = new TweetBanner(this);
    }

    /**
     * Builds the scene of the origin again from its map file, a file of the
     * category MAPS numbered offsetX << 16 | offsetY, with the collision
     * of each level and the minimap; no scene while the file is not here.
     */
    public void reloadMap() {
        beginFrame();
        try {
            for (CollisionMap map : collision) {
                // Collision is reset before each load, also when no map file is here.
                map.initBorders();
            }
            // Origin (50, 50) gives file 50 << 16 | 50 = 3276850. offsetY must stay below 65536
            // for the key to be unique.
            final byte[] file = archives[DataLoader.MAPS].get(offsetX << 16 | offsetY);
            scene = file == null ? null : MapLoader.load(file, tileHeights, collision, resourceLoader);
            // 104 tiles of 4 pixels fill 416 of the 512. y is flipped so that row 103 is at the
            // top.
            minimap = new Sprite(512, 512);
            for (int x = 0; scene != null && x < 104; x++) {
                for (int y = 0; y < 104; y++) {
                    if (settings.display.lowDetail) {
                        // Tile (10, 0) starts at pixel 103 * 2048 + 40 = 210984.
                        scene.fillTileColors(minimap.pixels, (103 - y) * 4 * 512 + x * 4, plane, x, y);
                    } else {
                        scene.fillTileBlend(minimap.pixels, (103 - y) * 4 * 512 + x * 4, plane, x, y);
                    }
                }
            }
        } finally {
            endFrame();
        }
    }

    /**
     * Moves the camera for the tick: before the game along Motion's flight,
     * in the game behind the local player, 600 back and 600 up, looking down
     * at it; and steps the entities along their paths.
     */
    void moveCamera() {
        if (gameState <= 2) {
            motion.advance();
        } else if (localPlayer != null) {
            step(localPlayer);
            for (LayoutBuilder npc : npcs) {
                if (npc != null) {
                    step(npc);
                }
            }
            motionX = localPlayer.worldX;
            // 600 behind in y, and 600 above the ground, since z is negative up.
            motionY = localPlayer.worldY - 600;
            motionZ = groundHeight(localPlayer.worldX, localPlayer.worldY) - 600;
            motionAngleX = 0;
            motionAngleY = 256;
        }
    }

    /**
     * Steps an entity toward the oldest tile of its path, 4 units a tick, and
     * drops that tile once there.
     */
    private static void step(final Metrics entity) {
        if (entity.pathLength == 0) {
            return;
        }
        // The target is the tile's centre for a size-1 entity: 128 units a tile plus 64.
        final int x = entity.pathX[entity.pathLength - 1] * 128 + entity.size * 64;
        final int y = entity.pathY[entity.pathLength - 1] * 128 + entity.size * 64;
        // At 4 units a tick, a straight tile takes 32 ticks.
        entity.worldX += Math.max(-4, Math.min(4, x - entity.worldX));
        entity.worldY += Math.max(-4, Math.min(4, y - entity.worldY));
        if (entity.worldX == x && entity.worldY == y) {
            // The path is taken from its end, so pathLength - 1 is the next tile to reach.
            entity.pathLength--;
        }
    }

    /**
     * @return the height of the ground under the point (x, y) of the scene
     */
    private int groundHeight(final int x, final int y) {
        // 128 units a tile: x 1000 is tile 7.
        return tileHeights[plane][x >> 7][y >> 7];
    }

    /**
     * Walks the local player from its tile to the tile (x, y) of the scene:
     * the shortest way over the collision of its level, each step onto a side
     * that no wall closes (CollisionMap.canMoveTo) and onto a tile that
     * nothing blocks. Its path becomes the way's turns, at most 8 tiles
     * apart; a tile it can't reach is not walked to.
     */
    private void walkTo(final int x, final int y) {
        final CollisionMap map = collision[plane];
        final int[][] from = new int[104][104];
        final int[] queue = new int[104 * 104];
        // Tiles are packed x << 7 | y, which needs both below 128.
        queue[0] = localPlayer.worldX >> 7 << 7 | localPlayer.worldY >> 7;
        // from holds 0 for unseen, -1 for the start, else the packed parent plus 1: parent (3, 5)
        // is stored as 390.
        from[queue[0] >> 7][queue[0] & 0x7f] = -1;
        // The search stops as soon as the target is reached. When the target is the start itself,
        // it does not run.
        for (int head = 0, tail = 1; head < tail && from[x][y] == 0; head++) {
            final int tx = queue[head] >> 7;
            final int ty = queue[head] & 0x7f;
            for (int side = 0; side < 4; side++) {
                final int nx = tx + (side == 1 ? 1 : side == 3 ? -1 : 0);
                final int ny = ty + (side == 0 ? 1 : side == 2 ? -1 : 0);
                if (nx >= 0 && ny >= 0 && nx < 104 && ny < 104 && from[nx][ny] == 0
                        && map.canMoveTo(nx, tx, ty, 0, 9, ny) && (map.flags[nx][ny] & 0x1280100) == 0) {
                    from[nx][ny] = queue[head] + 1;
                    queue[tail++] = nx << 7 | ny;
                }
            }
        }
        if (from[x][y] == 0) {
            return;
        }
        final int start = queue[0];
        int length = 0;
        // The way is walked back through the parents into queue, target first.
        for (int tile = x << 7 | y; tile != start; tile = from[tile >> 7][tile & 0x7f] - 1) {
            queue[length++] = tile;
        }
        localPlayer.reset();
        localPlayer.pathX[0] = start >> 7;
        localPlayer.pathY[0] = start & 0x7f;
        for (int i = length - 1; i >= 0; i--) {
            final int tx = queue[i] >> 7;
            final int ty = queue[i] & 0x7f;
            final int previous = i == length - 1 ? start : queue[i + 1];
            // A tile is kept when it is the target, when the tiles before and after it differ in
            // both x and y, or when it is 8 tiles from pathX[0].
            if (i == 0 || previous >> 7 != queue[i - 1] >> 7 && (previous & 0x7f) != (queue[i - 1] & 0x7f)
                    || Math.max(Math.abs(tx - localPlayer.pathX[0]), Math.abs(ty - localPlayer.pathY[0])) == 8) {
                localPlayer.moveTo(tx, ty, false);
            }
        }
    }

    /**
     * Loads the archives of the cache directory, the definitions they hold
     * and the numbered files of each category, each step shown on the
     * loading screen.
     */
    private void loadData() {
        log("Loading archives", 20);
        final Archive definitions = loadArchive("definitions");
        // The second data set's archive is loaded only in SECONDARY.
        final Archive alternate = getMode() == GameAction.SECONDARY ? loadArchive("definitions-alt") : null;
        final Archive filter = loadArchive("filter");
        log("Loading variables", 30);
        Header.load(definitions);
        ModelNode.load(definitions);
        log("Loading animations", 40);
        EntityData.loadAll(definitions, alternate);
        log("Loading the chat filter", 50);
        TextMasker.initialize(filter);
        // Each category moves the progress by 10 from 50.
        for (int category = 0; category <= DataLoader.KIND_FIVE; category++) {
            log("Loading files", 50 + category * 10);
            DataLoader.loadCategory(category);
        }
        log("Loading definitions", 90);
        ObjectDefinition.loadAll(definitions, alternate);
        NpcDefinition.client = ObjectDef.client = this;
        FrameSource.loadAll(definitions);
        ObjectDef.loadArchives(definitions);
        NpcDefinition.initArchives(definitions, alternate);
        EntityDefinition.load(definitions);
        log("Loading done", 100);
    }

    /**
     * @return the archive in that file of the cache directory, which the
     *         timed loader fetches
     */
    Archive loadArchive(final String name) {
        fetched = null;
        timedLoader.load(name);
        return new Archive((byte[]) fetched);
    }

    /**
     * Takes what the timed loader fetched.
     */
    public void handle(final Object data) {
        fetched = data;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        super.mousePressed(e);
        if (loading) {
            CacheSettings.current().handleClick(mouseX, mouseY, e.getButton());
        }
    }

    /**
     * Draws the scene from the camera under the rest of the frame: the local
     * player and the NPCs placed where they stand, the tile under a click in
     * the game picked and walked to, then over it the entities' hit marks, the
     * particles and, in the game, the minimap around the
     * local player.
     */
    private void drawScene() {
        if (scene == null) {
            return;
        }
        // The visibility is rebuilt only when the frame's size changes.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            TerrainMap.buildScene(0, 1408, width, height, new int[] { 600, 600, 600, 600, 600, 600, 600, 600, 600 });
        }
        Rasterizer.centerX = width / 2;
        Rasterizer.centerY = height / 2;
        scene.clearTiles();
        if (localPlayer != null) {
            localPlayer.posZ = groundHeight(localPlayer.worldX, localPlayer.worldY);
            place(localPlayer, 0);
        }
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] != null) {
                // The local player's uid is 0. An NPC's is 1 << 29 | index: NPC 5 is 536870917.
                place(npcs[i], 1 << 29 | i);
            }
        }
        // Only a left click in the game, with no menu open, picks a tile.
        final boolean picking = clickType == 1 && gameState > 2 && activeMenu == null;
        if (picking) {
            scene.startPicking(clickY, clickX);
        }
        scene.renderScene(motionX, motionY, motionAngleX, motionZ, plane, motionAngleY);
        // hoveredTileX is read after renderScene, which startPicking handed the click to.
        if (picking && TerrainMap.hoveredTileX != -1) {
            walkTo(TerrainMap.hoveredTileX, TerrainMap.hoveredTileY);
        }
        if (localPlayer != null) {
            drawMarks(localPlayer);
        }
        for (LayoutBuilder npc : npcs) {
            if (npc != null) {
                drawMarks(npc);
            }
        }
        for (ParticleSystem system : particles) {
            system.render();
        }
        if (gameState > 2 && localPlayer != null) {
            // The 152-pixel box's centre is (width - 84, 84).
            Rasterizer2.setClip(width - 160, 8, width - 8, 160);
            // worldX >> 5 is the player's minimap column (4 pixels a tile), placed at the box's
            // centre x. Its row, 416 less worldY >> 5, lands at y 84.
            minimap.draw(width - 84 - (localPlayer.worldX >> 5), 84 - 416 + (localPlayer.worldY >> 5));
            // The clip goes back to the whole frame.
            Rasterizer2.setClip(0, 0, width, height);
        }
    }

    /**
     * Places an entity that has a model on the scene for this frame, on its
     * tile's ground.
     */
    private void place(final Metrics entity, final int uid) {
        if (entity.hasRenderer()) {
            scene.addOccluder(plane, 0, groundHeight(entity.worldX, entity.worldY), uid, entity.worldY,
                    entity.size * 64, entity.worldX, entity, true, 0);
        }
    }

    /**
     * Draws an entity's hit marks that have not expired over its head.
     */
    private void drawMarks(final Metrics entity) {
        for (int slot = 0; slot < 4; slot++) {
            if (entity.hitMarkExpiry[slot] > currentCycle) {
                // The mark is drawn modelHeight above the ground, since height is negative up.
                projectToScreen(entity.worldX, groundHeight(entity.worldX, entity.worldY) - entity.modelHeight,
                        entity.worldY);
                if (screenX != -1) {
                    entity.hitMarks[slot].render(entity, slot, currentCycle, screenX, screenY);
                }
            }
        }
    }

    /**
     * Draws the frame into the pixels bound to Rasterizer2.
     */
    public void drawFrame() {
        Rasterizer2.clear(0);
        drawScene();
        floatingText.draw();
        if (gameState == 1 || gameState == 2) {
            final int x = width / 2 - panels[0].width / 2;
            final int y = gameState == 1 ? height / 2 - panels[0].height / 2 : height / 2 - 179;
            panels[0].draw(x, y);
            // The login form has 2 fields and the account form 5.
            for (int field = 0; field < (gameState == 1 ? 2 : 5); field++) {
                inputBox.draw(gameState == 1 ? x + 29 : x + 30, gameState == 1 ? y + 63 + field * 52 : y + 65 + field * 55);
            }
        }
        // Messages are drawn newest first, upward from the foot, until they reach the bottom bar's
        // top.
        int y = height - 4;
        for (final Iterator<String> newest = messages.descendingIterator(); newest.hasNext()
                && y > height - bottomBar.height; y -= font.lineHeight) {
            font.drawString(newest.next(), 4, y);
        }
        hud.overlay.elementManager.updateAll();
        drawInterfaces();
        if (activeMenu != null) {
            activeMenu.drawLabel(25, 25, 0);
        }
        if (tweetBanner != null) {
            tweetBanner.render();
        }
    }
}
