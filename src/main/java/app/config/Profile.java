/*
 * Keeps named user preference profiles in a static map and persists them to a binary file under
 * the app directory. Each profile holds index fields into four static value tables, plus many
 * flags and HUD element placements. The cycle and index setters push the looked-up table value to
 * a control in the screen cache. open makes a named profile the game session's profile, creating
 * one and resetting the HUD when none exists. load and saveAll read and write every field in one
 * fixed order, so the two must change together.
 */
package app.config;

import app.core.Game;
import app.core.Placement;
import app.graphics.Screen;
import app.hud.element.ElementManager;
import app.hud.element.HudElement;
import app.hud.element.Kind;
import app.config2.AppDirectory;
import app.codec.Resource;
import app.form.FormController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Profile {
    /**
     * Value tables selected by sizeIndex, stepIndex, rateIndex and speedIndex; the getters index
     * them directly and the cycle methods wrap within each table's length.
     */
    public static final int[] sizes = new int[]{};
    public static final int[] steps = new int[]{};
    public static final int[] rates = new int[]{};
    public static final int[] speeds = new int[]{};
    /**
     * Profiles keyed by name, shared by open, load and saveAll; saveAll writes them in the map's
     * iteration order.
     */
    private static final Map<String, Profile> profiles = new HashMap();
    public String name;
    /**
     * Field initializers call setters that assign the field and return the value, so each field
     * ends up holding that value.
     */
    public boolean smooth = setSmooth(true);
    public boolean visible = setVisible(false);
    public boolean fullscreen = setFullscreen(false);
    public boolean muted = setMutedFlag(false);
    public int stepIndex;
    public int rateIndex;
    public int speedIndex;
    public int sizeIndex;
    private boolean active;
    private boolean frozen;
    private boolean hidden;
    private boolean enabledFlag;
    private boolean selectable;
    public boolean ready;
    public boolean tracking;
    public boolean dirty;
    public boolean sound;
    public boolean locked;
    public ProfileMode mode;
    public ProfileShape shape;
    public boolean raised;
    public boolean marked;
    public boolean pinned = setPinned(false);
    public int volume = 2;
    public int quality = 2;
    public ProfileKind kind = ProfileKind.F;
    /**
     * Because setVibrate calls setOption on the game, building any Profile, including during load,
     * touches the running game instance.
     */
    public boolean vibrate = setVibrate(true);
    public boolean loop = setLoop(false);
    public int level = 2;
    private boolean paused = true;
    public ElementManager items;
    private boolean rendered = false;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
    }

    public boolean isEnabled() {
        return this.enabledFlag;
    }

    public int getSize() {
        return sizes[this.sizeIndex];
    }

    public int getStep() {
        return steps[this.stepIndex];
    }

    public int getRate() {
        return rates[this.rateIndex];
    }

    /**
     * Wraps in both directions: with three sizes, index 0 and direction -1 gives 2, and index 2
     * and direction 1 gives 0.
     */
    public void cycleSize(int direction) {
        switch (direction) {
            case -1:
                if (this.sizeIndex > 0) {
                    this.sizeIndex--;
                } else {
                    this.sizeIndex = sizes.length - 1;
                }
                // The control receives the table value from getSize, not the index.
                Screen.cache[40099].control.setPosition(getSize());
                return;
            case 1:
                if (this.sizeIndex < sizes.length - 1) {
                    this.sizeIndex++;
                } else {
                    this.sizeIndex = 0;
                }
                Screen.cache[40099].control.setPosition(getSize());
                return;
            default:
                // Any direction other than -1 or 1 only prints a message; the index and the
                // control are left unchanged.
                System.out.println(Resource.unscramble(""));
                return;
        }
    }

    /**
     * Same wrap-around as cycleSize, applied to stepIndex and the steps table.
     */
    public void cycleStep(int dir) {
        switch (dir) {
            case -1:
                if (this.stepIndex > 0) {
                    this.stepIndex--;
                } else {
                    this.stepIndex = steps.length - 1;
                }
                Screen.cache[40105].control.setPosition(getStep());
                return;
            case 1:
                if (this.stepIndex < steps.length - 1) {
                    this.stepIndex++;
                } else {
                    this.stepIndex = 0;
                }
                Screen.cache[40105].control.setPosition(getStep());
                return;
            default:
                System.out.println(Resource.unscramble(""));
        }
    }

    /**
     * Same wrap-around as cycleSize, applied to rateIndex and the rates table.
     */
    public void cycleRate(int dir) {
        switch (dir) {
            case -1:
                if (this.rateIndex > 0) {
                    this.rateIndex--;
                } else {
                    this.rateIndex = rates.length - 1;
                }
                Screen.cache[40102].control.setPosition(getRate());
                return;
            case 1:
                if (this.rateIndex < rates.length - 1) {
                    this.rateIndex++;
                } else {
                    this.rateIndex = 0;
                }
                Screen.cache[40102].control.setPosition(getRate());
                return;
            default:
                System.out.println(FormController.unscramble(""));
        }
    }

    /**
     * Same wrap-around as cycleSize, applied to speedIndex and the speeds table.
     */
    public void cycleSpeed(int dir) {
        switch (dir) {
            case -1:
                if (this.speedIndex > 0) {
                    this.speedIndex--;
                } else {
                    this.speedIndex = speeds.length - 1;
                }
                Screen.cache[40108].control.setPosition(getSpeed());
                return;
            case 1:
                if (this.speedIndex < speeds.length - 1) {
                    this.speedIndex++;
                } else {
                    this.speedIndex = 0;
                }
                Screen.cache[40108].control.setPosition(getSpeed());
                return;
            default:
                System.out.println(FormController.unscramble(""));
        }
    }

    /**
     * No range check: getSpeed then indexes speeds directly, so a value outside the table throws
     * ArrayIndexOutOfBoundsException before the method returns.
     */
    public int setSpeedIndex(int value) {
        this.speedIndex = value;
        Screen.cache[40108].control.setPosition(getSpeed());
        return value;
    }

    public int setSizeIndex(int value) {
        this.sizeIndex = value;
        Screen.cache[40099].control.setPosition(getSize());
        return value;
    }

    public int setRateIndex(int value) {
        this.rateIndex = value;
        Screen.cache[40102].control.setPosition(getRate());
        return value;
    }

    public int setStepIndex(int value) {
        this.stepIndex = value;
        Screen.cache[40105].control.setPosition(getStep());
        return this.rateIndex;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public static Map<String, Profile> getProfiles() {
        return profiles;
    }

    public static Profile find(String name) {
        return profiles.get(name);
    }

    /**
     * The session profile is always replaced and the game refreshed, whether the name was found or
     * not.
     */
    public static void open(String profileName) {
        Profile existing = find(profileName);
        if (existing != null) {
            Game.getInstance().session.profile = existing;
            // Putting the found profile back under its own key leaves the map unchanged.
            profiles.put(profileName, existing);
        } else {
            Profile newProfile = new Profile(profileName);
            Game.getInstance().session.profile = newProfile;
            // Only a newly created profile resets the HUD; switching to a stored profile keeps the
            // current HUD state.
            Game.getInstance().hud.reset();
            profiles.put(profileName, newProfile);
        }
        Game.getInstance().refresh();
    }

    /**
     * Adds every profile read from the file to the map; a missing file leaves the map as it was.
     */
    public static void load() throws IOException {
        File file = new File(AppDirectory.getBaseDir() + Resource.unscramble(""));
        if (!file.exists()) {
            return;
        }
        DataInputStream input = new DataInputStream(new FileInputStream(file));
        short numProfiles;
        try {
            // If the count cannot be read, the stream is closed before the exception is rethrown.
            numProfiles = input.readShort();
        } catch (IOException ex) {
            input.close();
            throw ex;
        }
        for (int i = 0; i < numProfiles; i++) {
            try {
                // Fields are read in exactly the order saveAll writes them; a change on one side
                // only shifts every later field.
                Profile profile = new Profile(input.readUTF());
                profile.setVisible(input.readBoolean());
                profile.setMutedFlag(input.readBoolean());
                profile.setSmooth(input.readBoolean());
                profile.setFullscreen(input.readBoolean());
                // The index setters push each loaded index to its screen control, so an index
                // outside its table throws here and lands in the catch below.
                profile.setSizeIndex(input.readShort());
                // setVolume, setQuality and setKind apply their values to the game while reading.
                profile.setVolume(input.readByte());
                profile.setQuality(input.readByte());
                profile.setKind(ProfileKind.valueOf(input.readUTF()));
                profile.setVibrate(input.readBoolean());
                profile.loop = input.readBoolean();
                profile.level = input.readByte();
                profile.setPaused(input.readBoolean());
                profile.setRendered(input.readBoolean());
                profile.pinned = input.readBoolean();
                profile.active = input.readBoolean();
                profile.frozen = input.readBoolean();
                profile.hidden = input.readBoolean();
                profile.enabledFlag = input.readBoolean();
                profile.selectable = input.readBoolean();
                profile.setRateIndex(input.readShort());
                // read() returns one unsigned byte, 0 to 255, which matches the single byte
                // saveAll writes for the element count.
                int count = input.read();
                for (int k = 0; k < count; k++) {
                    Kind type = Kind.valueOf(input.readUTF());
                    // The stored x and y become the placement, and the third coordinate is always
                    // 0.
                    Placement layout = new Placement(input.readShort(), input.readShort(), 0);
                    // The int that saveAll writes from the element's getTime is passed to place as
                    // its layer.
                    int layer = input.readInt();
                    boolean hide = input.readBoolean();
                    profile.items.place(type, layer, layout, hide);
                }
                profile.ready = input.readBoolean();
                profile.tracking = input.readBoolean();
                profile.dirty = input.readBoolean();
                profile.setStepIndex(input.readShort());
                profile.setSpeedIndex(input.readShort());
                profile.sound = input.readBoolean();
                // Optional trailing fields
                if (input.available() > 0) {
                    // available() counts the bytes left in the whole stream, not in this record;
                    // when it is 0, locked, shape, mode, raised and marked keep their constructor
                    // defaults.
                    profile.locked = input.readBoolean();
                    profile.shape = ProfileShape.valueOf(input.readUTF());
                    profile.mode = ProfileMode.valueOf(input.readUTF());
                }
                if (input.available() > 0) {
                    profile.raised = input.readBoolean();
                    profile.marked = input.readBoolean();
                }
                // An entry is stored only after all its fields are read; a later record with the
                // same name replaces an earlier one.
                profiles.put(profile.name, profile);
            } catch (Exception ex) {
                // Damaged entry: close and rewrite the file with the profiles read so far
                input.close();
                saveAll();
            }
        }
        input.close();
    }

    /**
     * Truncates and rewrites the profile file from the map; any exception is printed and stops the
     * write at that point.
     */
    public static void saveAll() {
        try {
            DataOutputStream output = new DataOutputStream(new FileOutputStream(AppDirectory.getBaseDir() + FormController.unscramble("")));
            // writeShort keeps the low 16 bits of the count, and load reads it back as a signed
            // short.
            output.writeShort(profiles.size());
            for (Profile profile : profiles.values()) {
                output.writeUTF(profile.name);
                output.writeBoolean(profile.visible);
                output.writeBoolean(profile.muted);
                output.writeBoolean(profile.smooth);
                output.writeBoolean(profile.fullscreen);
                output.writeShort(profile.sizeIndex);
                output.writeByte(profile.volume);
                output.writeByte(profile.quality);
                output.writeUTF(profile.kind.toString());
                output.writeBoolean(profile.vibrate);
                output.writeBoolean(profile.loop);
                output.writeByte(profile.getLevel());
                output.writeBoolean(profile.isPaused());
                output.writeBoolean(profile.isRendered());
                output.writeBoolean(profile.pinned);
                output.writeBoolean(profile.isActive());
                output.writeBoolean(profile.isFrozen());
                output.writeBoolean(profile.isHidden());
                output.writeBoolean(profile.isEnabled());
                output.writeBoolean(profile.isSelectable());
                output.writeShort(profile.rateIndex);
                // write(int) stores only the low eight bits, so 300 elements would be written as
                // 44 and load would read back 44 elements.
                output.write(profile.items.getElements().size());
                for (HudElement item : profile.items.getElements()) {
                    output.writeUTF(item.getKind().toString());
                    output.writeShort(item.getLayout().getX());
                    output.writeShort(item.getLayout().getY());
                    output.writeInt(item.getTime());
                    output.writeBoolean(item.isVisible());
                }
                output.writeBoolean(profile.ready);
                output.writeBoolean(profile.tracking);
                output.writeBoolean(profile.dirty);
                output.writeShort(profile.stepIndex);
                output.writeShort(profile.speedIndex);
                output.writeBoolean(profile.sound);
                // The trailing fields are always written, so a file from saveAll carries both
                // groups that load checks for.
                output.writeBoolean(profile.locked);
                output.writeUTF(profile.shape.toString());
                output.writeUTF(profile.mode.toString());
                output.writeBoolean(profile.raised);
                output.writeBoolean(profile.marked);
            }
            output.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean setSmooth(boolean value) {
        this.smooth = value;
        return value;
    }

    public boolean setPinned(boolean value) {
        this.pinned = value;
        return value;
    }

    public boolean setFullscreen(boolean value) {
        this.fullscreen = value;
        return value;
    }

    public boolean setMutedFlag(boolean value) {
        this.muted = value;
        return value;
    }

    /**
     * Also passes the volume to GameConfig.applyVolume, so it takes effect when loaded.
     */
    public int setVolume(int value) {
        this.volume = value;
        GameConfig.applyVolume(value);
        return value;
    }

    /**
     * Also passes the value to GameConfig.setScreenMode.
     */
    public int setQuality(int value) {
        this.quality = value;
        GameConfig.setScreenMode(value);
        return value;
    }

    /**
     * The skin's alternate theme flag is set only for ProfileKind.c and cleared for every other
     * kind.
     */
    public ProfileKind setKind(ProfileKind kind) {
        Game.skin.alternateTheme = kind == ProfileKind.c;
        this.kind = kind;
        return kind;
    }

    public boolean setVibrate(boolean value) {
        this.vibrate = value;
        // Option 340 receives 0 when vibrate is on and 1 when it is off.
        Game.getInstance().setOption(340, value ? 0 : 1);
        return value;
    }

    public boolean setVisible(boolean value) {
        this.visible = value;
        return value;
    }

    public boolean setLoop(boolean value) {
        this.loop = value;
        return value;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    public boolean isRendered() {
        return this.rendered;
    }

    /**
     * Field initializers have already run before this body, so it sets only the remaining
     * defaults: an empty ElementManager, most flags true, and shape and mode.
     */
    public Profile(String name) {
        this.active = true;
        this.enabledFlag = true;
        this.selectable = true;
        this.items = new ElementManager();
        this.ready = true;
        this.tracking = true;
        this.dirty = true;
        this.sound = true;
        this.locked = false;
        this.shape = ProfileShape.k;
        this.mode = ProfileMode.F;
        this.raised = true;
        this.marked = false;
        this.name = name;
    }

    /**
     * Like the other getters, reads the table at the stored index without a bounds check.
     */
    public int getSpeed() {
        return speeds[this.speedIndex];
    }
}
