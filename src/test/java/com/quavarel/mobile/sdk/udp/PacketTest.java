/*
 * Round-trips one frame through `Packet.encode` and `decode2` and checks that a frame one byte too
 * long or too short is rejected with the shared `INVALID` instance.
 */
package com.quavarel.mobile.sdk.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void framesRoundTripAndBadLengthsAreRejected() {
        byte[] frame = Packet.encode(0xB1, 70000, 0, "{\"chip_id\":\"主机\"}");
        Packet p = Packet.decode2(frame);
        // 0xB1 is 177, and read back as a signed byte it is 177 - 256 = -79.
        assertEquals(-79, p.type);
        // 70000 does not fit in 16 bits, so the round trip shows the sequence is not cut to two
        // bytes.
        assertEquals(70000, p.sequence);
        assertEquals("{\"chip_id\":\"主机\"}", p.getContent());

        // Both changed lengths return the same `INVALID` object, which shows the frame length is
        // checked exactly.
        assertSame(Packet.INVALID, Packet.decode2(Arrays.copyOf(frame, frame.length + 1)));
        assertSame(Packet.INVALID, Packet.decode2(Arrays.copyOf(frame, frame.length - 1)));
    }
}
