package com.quadalor.proto.xiaomi;

import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages the app and the band exchange over RFCOMM. Each message is its own builder:
 * newBuilder() gives an empty message, the setters fill it and build() returns it. On the wire a
 * Command is written field by field with DataOutputStream; an absent sub-message is a 0 byte.
 */
public final class XiaomiProto {

    /**
     * type picks the service (1 auth, 4 watchface, 20 quick apps), subtype the operation. status
     * carries a reply code or a progress percentage, data raw bytes (auth nonce or proof, a file
     * chunk).
     */
    public static final class Command {
        public int type;
        public int subtype;
        public int status;
        public byte[] data;
        public RpkMessage rpkMessage;
        public Watchface watchface;

        public static Command newBuilder() {
            return new Command();
        }

        public Command setType(int type) {
            this.type = type;
            return this;
        }

        public Command setSubtype(int subtype) {
            this.subtype = subtype;
            return this;
        }

        public Command setStatus(int status) {
            this.status = status;
            return this;
        }

        public Command setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Command setRpkMessage(RpkMessage rpkMessage) {
            this.rpkMessage = rpkMessage;
            return this;
        }

        public Command setWatchface(Watchface watchface) {
            this.watchface = watchface;
            return this;
        }

        /**
         * Returns this same object, so later setters still change the built command.
         */
        public Command build() {
            return this;
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                // The field order must match parseFrom exactly. A bare Command{1, 2, status 0}
                // takes 18 bytes: 12 for the three ints, 4 for a null data length of -1, and 2
                // zero flag bytes.
                out.writeInt(type);
                out.writeInt(subtype);
                out.writeInt(status);
                writeBytes(out, data);
                out.writeBoolean(rpkMessage != null);
                if (rpkMessage != null) {
                    rpkMessage.writeTo(out);
                }
                out.writeBoolean(watchface != null);
                if (watchface != null) {
                    watchface.writeTo(out);
                }
            } catch (IOException e) {
                // Writes to a ByteArrayOutputStream do not throw IOException; this catch only
                // satisfies the checked signature.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        /**
         * A frame cut short throws EOFException, which SppSupport logs and drops. Bytes after the
         * last field are ignored.
         */
        public static Command parseFrom(byte[] bytes) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Java evaluates the chained calls left to right, so the reads follow the wire order.
            Command command = newBuilder().setType(in.readInt()).setSubtype(in.readInt()).setStatus(in.readInt()).setData(readBytes(in));
            if (in.readBoolean()) {
                command.rpkMessage = RpkMessage.readFrom(in);
            }
            if (in.readBoolean()) {
                command.watchface = Watchface.readFrom(in);
            }
            return command;
        }
    }

    /**
     * One of: rpkInfo (install start), rpkDel (delete) or rpkList (the band's installed apps).
     */
    public static final class RpkMessage {
        public RpkInfo rpkInfo;
        public RpkInfoList rpkDel;
        /**
         * Never null: an empty list is written as count 0.
         */
        public final List<RpkInfoList> rpkList = new ArrayList<>();

        public static RpkMessage newBuilder() {
            return new RpkMessage();
        }

        public RpkMessage setRpkInfo(RpkInfo rpkInfo) {
            this.rpkInfo = rpkInfo;
            return this;
        }

        public RpkMessage setRpkDel(RpkInfoList rpkDel) {
            this.rpkDel = rpkDel;
            return this;
        }

        public RpkMessage addRpkList(RpkInfoList app) {
            rpkList.add(app);
            return this;
        }

        void writeTo(DataOutputStream out) throws IOException {
            out.writeBoolean(rpkInfo != null);
            if (rpkInfo != null) {
                writeString(out, rpkInfo.id);
                out.writeInt(rpkInfo.size);
                out.writeInt(rpkInfo.unknown2);
            }
            out.writeBoolean(rpkDel != null);
            if (rpkDel != null) {
                rpkDel.writeTo(out);
            }
            out.writeInt(rpkList.size());
            for (RpkInfoList app : rpkList) {
                app.writeTo(out);
            }
        }

        static RpkMessage readFrom(DataInputStream in) throws IOException {
            RpkMessage message = newBuilder();
            if (in.readBoolean()) {
                message.rpkInfo = RpkInfo.newBuilder().setId(readString(in)).setSize(in.readInt()).setUnknown2(in.readInt());
            }
            if (in.readBoolean()) {
                message.rpkDel = RpkInfoList.readFrom(in);
            }
            // A count of 0 or less reads no entries.
            for (int count = in.readInt(); count > 0; count--) {
                message.rpkList.add(RpkInfoList.readFrom(in));
            }
            return message;
        }
    }

    public static final class RpkInfo {
        public String id;
        public int size;
        public int unknown2;

        public static RpkInfo newBuilder() {
            return new RpkInfo();
        }

        public RpkInfo setId(String id) {
            this.id = id;
            return this;
        }

        public RpkInfo setSize(int size) {
            this.size = size;
            return this;
        }

        public RpkInfo setUnknown2(int unknown2) {
            this.unknown2 = unknown2;
            return this;
        }
    }

    /**
     * One installed app: its id, its display name and the sha the band needs to delete it.
     */
    public static final class RpkInfoList {
        public String id;
        public String name;
        /**
         * Defaults to EMPTY, so writeTo needs no null check; an empty sha is written with length
         * 0, not -1.
         */
        public ByteString sha = ByteString.EMPTY;

        public static RpkInfoList newBuilder() {
            return new RpkInfoList();
        }

        public RpkInfoList setId(String id) {
            this.id = id;
            return this;
        }

        public RpkInfoList setName(String name) {
            this.name = name;
            return this;
        }

        public RpkInfoList setSha(ByteString sha) {
            this.sha = sha;
            return this;
        }

        void writeTo(DataOutputStream out) throws IOException {
            writeString(out, id);
            writeString(out, name);
            writeBytes(out, sha.toByteArray());
        }

        static RpkInfoList readFrom(DataInputStream in) throws IOException {
            return newBuilder().setId(readString(in)).setName(readString(in)).setSha(ByteString.copyFrom(readBytes(in)));
        }
    }

    public static final class Watchface {
        public WatchfaceInstallStart watchfaceInstallStart;

        public static Watchface newBuilder() {
            return new Watchface();
        }

        public Watchface setWatchfaceInstallStart(WatchfaceInstallStart start) {
            this.watchfaceInstallStart = start;
            return this;
        }

        void writeTo(DataOutputStream out) throws IOException {
            // Requires watchfaceInstallStart to be set. Unlike the Command sub-messages, it has no
            // presence flag.
            writeString(out, watchfaceInstallStart.id);
            out.writeInt(watchfaceInstallStart.size);
        }

        static Watchface readFrom(DataInputStream in) throws IOException {
            return newBuilder().setWatchfaceInstallStart(WatchfaceInstallStart.newBuilder().setId(readString(in)).setSize(in.readInt()));
        }
    }

    public static final class WatchfaceInstallStart {
        public String id;
        public int size;

        public static WatchfaceInstallStart newBuilder() {
            return new WatchfaceInstallStart();
        }

        public WatchfaceInstallStart setId(String id) {
            this.id = id;
            return this;
        }

        public WatchfaceInstallStart setSize(int size) {
            this.size = size;
            return this;
        }
    }

    static void writeString(DataOutputStream out, String value) throws IOException {
        // A null value is written as empty, so it reads back as "" and not as null. writeUTF takes
        // at most 65535 encoded bytes; a longer string throws UTFDataFormatException.
        out.writeUTF(value == null ? "" : value);
    }

    static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }

    // A null array is written as length -1 and read back as null.
    static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
        out.writeInt(value == null ? -1 : value.length);
        if (value != null) {
            out.write(value);
        }
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        // If the length exceeds the remaining bytes, readFully throws EOFException after the array
        // is allocated.
        byte[] value = new byte[length];
        in.readFully(value);
        return value;
    }
}
