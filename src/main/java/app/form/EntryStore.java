/*
 * Keeps an in-memory list of FormOptions records and persists it to one binary file under the app
 * base directory. Lookups match titles case-insensitively. addOrIncrement and remove write the
 * whole list back through save() after each change, while clear and replaceEntry change memory
 * only. load() reads fields in exactly the order save() writes them, and it appends to whatever
 * the list already holds, so clearing first avoids duplicates.
 */
package app.form;

import app.config.DataLoader;
import app.config2.AppDirectory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

public class EntryStore {
    public static final File storeFile = new File(AppDirectory.getBaseDir() + DataLoader.xorDecode(""));
    /**
     * This list is shared and mutable, and getEntries hands out this same list, so changes a
     * caller makes through it are not saved.
     */
    public static List<FormOptions> entries;

    static {
        EntryStore.entries = new LinkedList<FormOptions>();
    }

    public static void clear() {
        EntryStore.entries.clear();
    }

    /**
     * Every entry whose title matches, ignoring case, is overwritten, not just the first, and
     * nothing is saved.
     */
    public static void replaceEntry(final FormOptions entry) {
        for (int i = 0; i < EntryStore.entries.size(); ++i) {
            if (EntryStore.entries.get(i).title.equalsIgnoreCase(entry.title)) {
                EntryStore.entries.set(i, entry);
            }
        }
    }

    public static FormOptions findByName(final String name) {
        for (final FormOptions next : EntryStore.entries) {
            if (next.title
                    .equalsIgnoreCase(name)) {
                return next;
            }
        }
        // Returns the first match in list order, or null when nothing matches or the list is
        // empty.
        return null;
    }

    public static void addOrIncrement(final FormOptions value) {
        if (!EntryStore.entries.isEmpty()) {
            for (int i = 0; i < EntryStore.entries.size(); ++i) {
                if (EntryStore.entries.get(i).title
                        .equalsIgnoreCase(value.title)) {
                    // A duplicate title only bumps the stored entry's priority and discards the
                    // rest of the passed value. For example, adding "Home" twice leaves one entry
                    // whose priority is one higher.
                    ++EntryStore.entries.get(i).priority;
                    save();
                    return;
                }
            }
        }
        // A new entry with a null or empty title is dropped without saving.
        if (value.title == null || value.title.length() <= 0) {
            return;
        }
        EntryStore.entries.add(value);
        save();
    }

    public static List<FormOptions> getEntries() {
        return EntryStore.entries;
    }

    public static void remove(final FormOptions o) {
        // Membership uses contains, which relies on FormOptions.equals, so nothing is removed or
        // saved when no element is equal.
        if (!EntryStore.entries.contains(o)) {
            return;
        }
        EntryStore.entries.remove(o);
        save();
    }

    // Reads entries in the same field order as save() writes them
    public static void load() {
        if (!EntryStore.storeFile.exists()) {
            return;
        }
        try (final DataInputStream dis = new DataInputStream(new FileInputStream(EntryStore.storeFile))) {
            // The count occupies one byte read unsigned, so 0 to 255 records round-trip.
            int count = dis.readUnsignedByte();
            for(int i = 0;i < count;i++){
                String title = dis.readUTF();
                String subtitle = dis.readUTF();
                short priority = dis.readShort();
                boolean enabled = dis.readBoolean();
                boolean cached = dis.readBoolean();
                boolean visible = dis.readBoolean();
                long startTime = dis.readLong();
                byte retryCount = dis.readByte();
                boolean silent = dis.readBoolean();
                byte maxItems = dis.readByte();
                byte timeoutSeconds = dis.readByte();
                EntryStore.entries.add(new FormOptions(title, subtitle, priority, enabled, cached, visible, startTime, retryCount, silent, maxItems, timeoutSeconds));
            }
            return;
        }
        catch (Exception ex) {
            // Any read failure, such as a truncated file, is printed and stops loading, and
            // records read before it stay in the list.
            ex.printStackTrace();
            return;
        }
    }

    public static void save() {
        if (EntryStore.entries == null) {
            return;
        }
        try {
            final DataOutputStream dos = new DataOutputStream(new FileOutputStream(EntryStore.storeFile));
            // writeByte keeps only the low eight bits of the size, which matches the unsigned byte
            // that load() reads.
            dos.writeByte(EntryStore.entries.size());
            for (int i = 0; i < EntryStore.entries.size(); ++i) {
                final FormOptions entry = EntryStore.entries.get(i);
                // writeUTF throws on a null string, so each title and subtitle must be non-null.
                // Such a failure lands in the catch below.
                dos.writeUTF(entry.title);
                dos.writeUTF(entry.subtitle);
                dos.writeShort(entry.priority);
                dos.writeBoolean(entry.enabled);
                dos.writeBoolean(entry.cached);
                dos.writeBoolean(entry.visible);
                dos.writeLong(entry.startTime);
                dos.writeByte(entry.retryCount);
                dos.writeBoolean(entry.silent);
                dos.writeByte(entry.maxItems);
                dos.writeByte(entry.timeoutSeconds);
            }
            dos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
