/*
 * Sends a DataPackage through PacketCodec.encodePacket and back through decodePacket with a
 * three-byte key. It checks that api, session id, both addresses and the content all survive.
 * decodePacket must return null for a wrong key, a null key, a packet with one flipped bit and a
 * packet one byte short.
 */
package com.velleza.smartrobot.iot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    /**
     * The same key encodes and decodes; any other key must fail to decode.
     */
    static final byte[] KEY = {1, 2, 3};

    static byte[] packet() {
        DataPackage pack = new DataPackage(Api.RobotChat, null);
        // 70000 is above 65535, so getting it back shows the session id keeps more than 16 bits.
        pack.sessionId = 70000;
        pack.setSrcAddr(DataPackage.Address.create("phone", false));
        pack.setDestAddr(DataPackage.Address.create("10000000000001", false));
        // Non-ASCII text checks that content bytes and getOut both come back unchanged; the
        // expected value uses the same default-charset getBytes call.
        pack.content = "你好".getBytes();
        return PacketCodec.encodePacket(pack, KEY);
    }

    @Test
    public void encryptedPacketDecodesWithItsKeyOnly() {
        DataPackage back = PacketCodec.decodePacket(packet(), KEY);
        assertEquals(Api.RobotChat, back.getApi());
        assertEquals(70000, back.sessionId);
        assertEquals("phone", back.getSrcAddr().addrStr);
        assertEquals("10000000000001", back.getDestAddr().addrStr);
        assertArrayEquals("你好".getBytes(), back.content);
        assertEquals("你好", back.getOut());

        assertNull(PacketCodec.decodePacket(packet(), new byte[]{9}));
        assertNull(PacketCodec.decodePacket(packet(), null));
    }

    @Test
    public void damagedPacketsAreRejected() {
        byte[] p = packet();
        p[20] ^= 1; // checksum no longer matches
        assertNull(PacketCodec.decodePacket(p, KEY));
        // Each packet() call encodes afresh; the copy ending at length − 1 must also be rejected.
        byte[] shortened = PacketCodec.copyRange(0, packet().length - 1, packet());
        assertNull(PacketCodec.decodePacket(shortened, KEY));
    }
}
