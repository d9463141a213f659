/*
 * Checks two protocol rules without any connection: how SettingsData decodes an INFO_SYNC status
 * reply bit by bit, and which bytes and characteristic UUIDs CommandManager puts into a Fly12CE
 * command. The status test builds its reply from readable binary strings through bits, so each
 * field's place in the frame can be read off the source. The command test also shows how
 * out-of-range values and the shared power-on command are framed.
 */
package com.callelia.cycliqsdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the camera protocol: the INFO_SYNC status reply, and the frames a command catalogue builds. */
@RunWith(RobolectricTestRunner.class)
public class CameraProtocolTest {

    /**
     * Turns a string of 0 and 1 characters into bytes, eight characters per byte, most significant
     * bit first, and drops any tail shorter than eight; "0100101100100001" gives {0x4B, 0x21}.
     */
    private static byte[] bits(String binary) {
        byte[] bytes = new byte[binary.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            // Each eight-character slice is parsed in radix 2; the cast keeps the low eight bits,
            // so "11111111" (255) becomes -1 as a byte.
            bytes[i] = (byte) Integer.parseInt(binary.substring(i * 8, i * 8 + 8), 2);
        }
        return bytes;
    }

    @Test
    public void infoSyncReplySkipsItsFirstByteAndReadsEachBitField() {
        String status = "0" + "1" + "0" + "0" + "1" + "0" + "0" + "1"  // watermark, EIS, alarm
                + "0100" + "0011"                     // resolution one-hot -> 2, loop length 3
                + "0101" + "0010"                     // volume 5, beep interval 2
                + "10000000" + "00000000"             // light flags: constant high
                + "00001100" + "00000101"             // free space 12.5G
                + "00010100" + "01001011"             // locked files 20 %, battery 75 %
                + "00100001";                         // card valid, card attached
        SettingsData data = new SettingsData();
        // updateSettingsData has to ignore the leading 11111111 byte, because the fields start at
        // the second byte.
        data.updateSettingsData(bits("11111111" + status));

        assertTrue(data.getWatermark());
        assertFalse(data.getIdle_mode());
        assertTrue(data.getEisMode());
        assertFalse(data.getRecordingState());
        assertTrue(data.getAlarmState());
        assertEquals(2, data.getVideo_format());
        assertEquals(3, data.getLoopLength());
        assertEquals(5, data.getSound_volume());
        assertEquals(2, data.getBeep_interval());
        assertTrue(data.getLight().isOff());
        // Free space comes from two bytes read as whole units and tenths: 12 and 5 give 12.5G.
        assertEquals("12.5G", data.getFree_space());
        // The locked-files and battery bytes are plain percentages: 0x14 is 20 and 0x4B is 75.
        assertEquals(20, data.getLockedFilesPercentage());
        assertEquals(75, data.getBattery_level());
        // The last byte, 00100001, sets card valid and card attached and leaves USB connected
        // clear.
        assertTrue(data.isCardValid());
        assertFalse(data.getUsbConnected());
        assertTrue(data.getCardAttached());
    }

    @Test
    public void fly12ceFramesCarryTheirIdByteClassByteAndAsciiDigits() {
        CommandModel record = CommandManager.getVideoRecordCommand(1, BluetoothDeviceType.Fly12CE);
        assertEquals("F000DD02-0451-4000-B000-000200000000", record.getInputCharacteristics());
        assertEquals("F000DD02-0451-4000-B000-000400000000", record.getOutputCharacteristics());
        // The Fly12CE frame puts an id byte (3 here) and the class byte 0x11 before the ASCII
        // text, and writing and reply go through different characteristics, …0002… and …0004….
        assertArrayEquals(new byte[] {3, 0x11, 'R', 'E', 'C', 'O', 'R', 'D', ' ', '1'}, record.getInputValue());

        // Only 1..9 become digits; anything else is sent as '0'.
        byte[] stop = CommandManager.getVideoRecordCommand(12, BluetoothDeviceType.Fly12CE).getInputValue();
        // With 12 the frame still ends in a single digit byte.
        assertEquals('0', stop[stop.length - 1]);

        // Power-on is a shared, write-only singleton: {id, 0x41}.
        CommandModel powerOn = CommandManager.getPowerOnCommand(BluetoothDeviceType.Fly12CE);
        assertSame(powerOn, CommandManager.getPowerOnCommand(BluetoothDeviceType.Fly12CE));
        assertArrayEquals(new byte[] {1, 0x41}, powerOn.getInputValue());
        // Being write-only shows up as a missing output characteristic.
        assertNull(powerOn.getOutputCharacteristics());
    }
}
