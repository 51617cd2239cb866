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
    public static List<FormOptions> entries;

    static {
        EntryStore.entries = new LinkedList<FormOptions>();
    }

    public static void clear() {
        EntryStore.entries.clear();
    }

    public static void replaceEntry(final FormOptions entry) {
        for (int i = 0; i < EntryStore.entries.size(); ++i) {
            if (EntryStore.entries.get(i).title.equalsIgnoreCase(entry.title)) {
                EntryStore.entries.set(i, entry);
            }
        }
    }

    public static FormOptions findByName(final String s) {
        for (final FormOptions next : EntryStore.entries) {
            if (next.title
                    .equalsIgnoreCase(s)) {
                return next;
            }
        }
        return null;
    }

    public static void addOrIncrement(final FormOptions value) {
        if (!EntryStore.entries.isEmpty()) {
            for (int i = 0; i < EntryStore.entries.size(); ++i) {
                if (EntryStore.entries.get(i).title
                        .equalsIgnoreCase(value.title)) {
                    ++EntryStore.entries.get(i).priority;
                    save();
                    return;
                }
            }
        }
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
            int byte1 = dis.readUnsignedByte();
            for(int by = 0;by < byte1;by++){
                String s = dis.readUTF();
                String s1 = dis.readUTF();
                short s2 = dis.readShort();
                boolean flag = dis.readBoolean();
                boolean flag1 = dis.readBoolean();
                boolean flag2 = dis.readBoolean();
                long l = dis.readLong();
                byte by1 = dis.readByte();
                boolean flag3 = dis.readBoolean();
                byte by2 = dis.readByte();
                byte by3 = dis.readByte();
                EntryStore.entries.add(new FormOptions(s, s1, s2, flag, flag1, flag2, l, by1, flag3, by2, by3));
            }
            return;
        }
        catch (Exception ex) {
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
            dos.writeByte(EntryStore.entries.size());
            for (int i = 0; i < EntryStore.entries.size(); ++i) {
                final FormOptions FormOptions = EntryStore.entries.get(i);
                dos.writeUTF(FormOptions.title);
                dos.writeUTF(FormOptions.subtitle);
                dos.writeShort(FormOptions.priority);
                dos.writeBoolean(FormOptions.enabled);
                dos.writeBoolean(FormOptions.cached);
                dos.writeBoolean(FormOptions.visible);
                dos.writeLong(FormOptions.startTime);
                dos.writeByte(FormOptions.retryCount);
                dos.writeBoolean(FormOptions.silent);
                dos.writeByte(FormOptions.maxItems);
                dos.writeByte(FormOptions.timeoutSeconds);
            }
            dos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
