/*
 * Holds one protocol packet as plain fields and converts it to and from the protobuf ProtoPacket.
 * The head carries type, version, encoding, sequence and optional UTF-8 text; the body carries an
 * optional Response plus one command message chosen by the type number. The field constructor
 * builds outgoing packets, the byte-array constructor parses incoming ones, and toProto serializes
 * the fields back. The fields are package-private, so RequestTask reads type and metadata directly
 * when dispatching a reply. Both type switches map the same numbers, 1 to 16, 18, 19, 23 and 31 to
 * 43; any other type leaves the command out and is logged.
 */
package cn.jpush.im.android.network.task;

import cn.jpush.im.android.core.proto.Commands;
import cn.jpush.im.android.core.proto.chat.Command10;
import cn.jpush.im.android.core.proto.chat.Command11;
import cn.jpush.im.android.core.proto.chat.Command12;
import cn.jpush.im.android.core.proto.chat.Command42;
import cn.jpush.im.android.core.proto.chat.Command43;
import cn.jpush.im.android.core.proto.chat.Command8;
import cn.jpush.im.android.core.proto.chat.Command9;
import cn.jpush.im.android.core.proto.packet.PacketBody;
import cn.jpush.im.android.core.proto.packet.PacketHead;
import cn.jpush.im.android.core.proto.packet.ProtoPacket;
import cn.jpush.im.android.core.proto.packet.Response;
import cn.jpush.im.android.core.proto.session.Command1;
import cn.jpush.im.android.core.proto.session.Command2;
import cn.jpush.im.android.core.proto.session.Command23;
import cn.jpush.im.android.core.proto.social.Command13;
import cn.jpush.im.android.core.proto.social.Command14;
import cn.jpush.im.android.core.proto.social.Command15;
import cn.jpush.im.android.core.proto.social.Command16;
import cn.jpush.im.android.core.proto.social.Command3;
import cn.jpush.im.android.core.proto.social.Command31;
import cn.jpush.im.android.core.proto.social.Command32;
import cn.jpush.im.android.core.proto.social.Command33;
import cn.jpush.im.android.core.proto.social.Command34;
import cn.jpush.im.android.core.proto.social.Command35;
import cn.jpush.im.android.core.proto.social.Command36;
import cn.jpush.im.android.core.proto.social.Command37;
import cn.jpush.im.android.core.proto.social.Command38;
import cn.jpush.im.android.core.proto.social.Command4;
import cn.jpush.im.android.core.proto.sync.Command39;
import cn.jpush.im.android.core.proto.sync.Command40;
import cn.jpush.im.android.core.proto.sync.Command41;
import cn.jpush.im.android.util.Logger;

import com.google.protobuf.jpush.ByteString;
import com.google.protobuf.jpush.GeneratedMessageLite;
import com.google.protobuf.jpush.InvalidProtocolBufferException;

public final class Packet {
    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
    String tag;
    /**
     * Response part of the body, set by the parsing constructor; the field constructor leaves it
     * null, and toProto then omits it.
     */
    Response metadata;
    long sequence;
    String text;
    int type;
    int version;
    /**
     * Written to the head by toProto; neither constructor changes it from 1, and the parsing
     * constructor does not read the encoding from the bytes.
     */
    int encoding = 1;
    /**
     * -1 marks status as unset; toString prints status only when it is zero or more, and prints
     * tag only together with such a status.
     */
    int status = -1;
    /**
     * Command message for the type; toProto casts it to the generated class matching type, so an
     * object of another class throws ClassCastException there.
     */
    Object body;

    // Each character of an obfuscated literal is XOR-ed with a five-step key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int step = index % 5;
            chars[index] = (char) (chars[index] ^ (step != 0 ? step != 1 ? step != 2 ? step != 3 ? 53 : 59 : 78 : 23 : 117));
        }
        return new String(chars).intern();
    }

    /**
     * Builds an outgoing packet at version 1 with no Response; body should already be the command
     * class that matches type.
     */
    public Packet(int type, long sequence, String text, Object body) {
        this.type = type;
        this.version = 1;
        this.sequence = sequence;
        this.text = text;
        this.body = body;
    }

    public Packet(byte[] data) throws InvalidProtocolBufferException {
        // Malformed bytes throw InvalidProtocolBufferException here, before any field is assigned.
        ProtoPacket proto = ProtoPacket.parseFrom(data);
        PacketHead header = proto.getHead();
        PacketBody protoBody = proto.getBody();
        this.type = header.getType();
        this.version = header.getVersion();
        this.sequence = header.getSequence();
        // Text is decoded as UTF-8 only when the head returns a non-null ByteString; otherwise
        // text stays null.
        if (header.getText() != null) {
            this.text = header.getText().toStringUtf8();
        }
        this.metadata = protoBody.getResponse();
        GeneratedMessageLite obj = null;
        // The head's type decides which command field of the body is read; for example type 23
        // reads getCommand23 and type 40 reads getCommand40.
        switch (this.type) {
            case 1:
                obj = protoBody.getCommand1();
                break;
            case 2:
                obj = protoBody.getCommand2();
                break;
            case 3:
                obj = protoBody.getCommand3();
                break;
            case 4:
                obj = protoBody.getCommand4();
                break;
            case 5:
                obj = protoBody.getCommand5();
                break;
            case 6:
                obj = protoBody.getCommand6();
                break;
            case 7:
                obj = protoBody.getCommand7();
                break;
            case 8:
                obj = protoBody.getCommand8();
                break;
            case 9:
                obj = protoBody.getCommand9();
                break;
            case 10:
                obj = protoBody.getCommand10();
                break;
            case 11:
                obj = protoBody.getCommand11();
                break;
            case 12:
                obj = protoBody.getCommand12();
                break;
            case 13:
                obj = protoBody.getCommand13();
                break;
            case 14:
                obj = protoBody.getCommand14();
                break;
            case 15:
                obj = protoBody.getCommand15();
                break;
            case 16:
                obj = protoBody.getCommand16();
                break;
            case 18:
                obj = protoBody.getCommand18();
                break;
            case 19:
                obj = protoBody.getCommand19();
                break;
            case 23:
                obj = protoBody.getCommand23();
                break;
            case 31:
                obj = protoBody.getCommand31();
                break;
            case 32:
                obj = protoBody.getCommand32();
                break;
            case 33:
                obj = protoBody.getCommand33();
                break;
            case 34:
                obj = protoBody.getCommand34();
                break;
            case 35:
                obj = protoBody.getCommand35();
                break;
            case 36:
                obj = protoBody.getCommand36();
                break;
            case 37:
                obj = protoBody.getCommand37();
                break;
            case 38:
                obj = protoBody.getCommand38();
                break;
            case 39:
                obj = protoBody.getCommand39();
                break;
            case 40:
                obj = protoBody.getCommand40();
                break;
            case 41:
                obj = protoBody.getCommand41();
                break;
            case 42:
                obj = protoBody.getCommand42();
                break;
            case 43:
                obj = protoBody.getCommand43();
                break;
            default:
                // Unmapped types such as 17, 20 or 44 are logged and leave body null, while the
                // head fields and metadata are still kept.
                Logger.logDebug(strings[7], strings[9] + this.type);
                break;
        }
        this.body = obj;
    }

    /**
     * Returns this so the text can be set in a chain right after construction.
     */
    public final Packet setText(String text) {
        this.text = text;
        return this;
    }

    public final ProtoPacket toProto() {
        PacketHead.Builder headBuilder = PacketHead.newBuilder().setType(this.type).setVersion(this.version).setEncoding(this.encoding).setSequence(this.sequence);
        // Text is written only when it has non-whitespace content: null is skipped, and both ""
        // and "   " trim to an empty string and are skipped too.
        if (!(this.text == null || "".equalsIgnoreCase(this.text.trim()))) {
            headBuilder.setText(ByteString.copyFromUtf8(this.text));
        }
        ProtoPacket.Builder packetBuilder = ProtoPacket.newBuilder().setHead(headBuilder.build());
        int packetType = this.type;
        Object obj = this.body;
        Response meta = this.metadata;
        PacketBody.Builder bodyBuilder = PacketBody.newBuilder();
        // The Response is copied into the body only when present, which the field constructor does
        // not set.
        if (meta != null) {
            bodyBuilder.setResponse(meta);
        }
        // A null body yields a PacketBody holding at most the Response and no command, whatever
        // the type.
        if (obj != null) {
            // Each case casts body to the class for that type; types 5, 6, 7, 18 and 19 use
            // classes nested in Commands, the others standalone classes.
            switch (packetType) {
                case 1:
                    bodyBuilder.setCommand1((Command1) obj);
                    break;
                case 2:
                    bodyBuilder.setCommand2((Command2) obj);
                    break;
                case 3:
                    bodyBuilder.setCommand3((Command3) obj);
                    break;
                case 4:
                    bodyBuilder.setCommand4((Command4) obj);
                    break;
                case 5:
                    bodyBuilder.setCommand5((Commands.Command5) obj);
                    break;
                case 6:
                    bodyBuilder.setCommand6((Commands.Command6) obj);
                    break;
                case 7:
                    bodyBuilder.setCommand7((Commands.Command7) obj);
                    break;
                case 8:
                    bodyBuilder.setCommand8((Command8) obj);
                    break;
                case 9:
                    bodyBuilder.setCommand9((Command9) obj);
                    break;
                case 10:
                    bodyBuilder.setCommand10((Command10) obj);
                    break;
                case 11:
                    bodyBuilder.setCommand11((Command11) obj);
                    break;
                case 12:
                    bodyBuilder.setCommand12((Command12) obj);
                    break;
                case 13:
                    bodyBuilder.setCommand13((Command13) obj);
                    break;
                case 14:
                    bodyBuilder.setCommand14((Command14) obj);
                    break;
                case 15:
                    bodyBuilder.setCommand15((Command15) obj);
                    break;
                case 16:
                    bodyBuilder.setCommand16((Command16) obj);
                    break;
                case 18:
                    bodyBuilder.setCommand18((Commands.Command18) obj);
                    break;
                case 19:
                    bodyBuilder.setCommand19((Commands.Command19) obj);
                    break;
                case 23:
                    bodyBuilder.setCommand23((Command23) obj);
                    break;
                case 31:
                    bodyBuilder.setCommand31((Command31) obj);
                    break;
                case 32:
                    bodyBuilder.setCommand32((Command32) obj);
                    break;
                case 33:
                    bodyBuilder.setCommand33((Command33) obj);
                    break;
                case 34:
                    bodyBuilder.setCommand34((Command34) obj);
                    break;
                case 35:
                    bodyBuilder.setCommand35((Command35) obj);
                    break;
                case 36:
                    bodyBuilder.setCommand36((Command36) obj);
                    break;
                case 37:
                    bodyBuilder.setCommand37((Command37) obj);
                    break;
                case 38:
                    bodyBuilder.setCommand38((Command38) obj);
                    break;
                case 39:
                    bodyBuilder.setCommand39((Command39) obj);
                    break;
                case 40:
                    bodyBuilder.setCommand40((Command40) obj);
                    break;
                case 41:
                    bodyBuilder.setCommand41((Command41) obj);
                    break;
                case 42:
                    bodyBuilder.setCommand42((Command42) obj);
                    break;
                case 43:
                    bodyBuilder.setCommand43((Command43) obj);
                    break;
                default:
                    // A body under an unmapped type is dropped with a debug log, and the packet is
                    // still built without it.
                    Logger.logDebug(strings[7], strings[8] + packetType);
                    break;
            }
        }
        // The returned ProtoPacket reflects the fields at the moment of the call; later setter
        // calls do not change it.
        return packetBuilder.setBody(bodyBuilder.build()).build();
    }

    public final void setBody(Object body) {
        this.body = body;
    }

    public final int getType() {
        return this.type;
    }

    public final long getSequence() {
        return this.sequence;
    }

    public final Response getMetadata() {
        return this.metadata;
    }

    public final Object getBody() {
        return this.body;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public final String toString() {
        // Joins type, version, sequence and text with fixed labels, then adds status and tag only
        // when status is non-negative, and the body's own toString when a body is present.
        return strings[3] + this.type + strings[5] + this.version + strings[4] + this.sequence + strings[6] + this.text + (this.status >= 0 ? strings[2] + this.status : "") + (this.status < 0 || this.tag == null ? "" : strings[1] + this.tag) + (this.body != null ? strings[0] + this.body.toString() : "");
    }
}
