/*
 * Round-trips LAN packets through PacketHelper: packets it builds must resolve back to their type
 * and sn, and JSON packets in the module's form must resolve to their key, their device status or
 * their config ack. Status decoding uses the McuData factory on SkySDK's global config, so that
 * factory is set before the status packet is resolved.
 */
package com.calmelia.iotsdk.entity.protocol;

import android.app.Application;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.McuDataTest;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketHelperTest {

    @Test
    public void builtPacketsResolveToTheirTypeAndSn() {
        OutPacket login = PacketHelper.getDevLoginPacket(7, 0);
        assertEquals(PacketEntity.PacketType.DEVLOGIN, PacketHelper.resolvePacketType(login, 0));
        // The sn given to the builder is read back out of the built packet.
        assertEquals(7, PacketHelper.resolvePacketSn(login, 0));

        assertEquals(PacketEntity.PacketType.DEVCHECK, PacketHelper.resolvePacketType(PacketHelper.getDevCheckPacket(8, 0), 0));
        assertEquals(PacketEntity.PacketType.HEARTBEAT, PacketHelper.resolvePacketType(PacketHelper.getHeartbeatPacket(9, 0), 0));

        McuDataTest.Heater data = new McuDataTest.Heater();
        data.power = true;
        OutPacket cmd = PacketHelper.getDevCmdPacket(10, data, "ACCF23000001", 0);
        assertEquals(PacketEntity.PacketType.DEVCOMMAND, PacketHelper.resolvePacketType(cmd, 0));
        assertEquals(10, PacketHelper.resolvePacketSn(cmd, 0));
        // A command packet with no data is not built.
        assertNull(PacketHelper.getDevCmdPacket(11, null, "ACCF23000001", 0));
        // An unknown cmd value resolves to no type.
        assertNull(PacketHelper.resolvePacketType(packet("{\"cmd\":\"bogus\"}"), 0));
    }

    @Test
    public void modulePacketsResolveToTheirKey() throws Exception {
        assertEquals("ACCF23000001", PacketHelper.resolveDevFindAck(packet("{\"cmd\":\"find_ack\",\"mac\":\"ACCF23000001\"}"), 0).key);

        // The factory returns a Heater for any product type it is given, so the status data
        // decodes into that model.
        SkySDK.getConfig().setMcuFactory(new McuData.IFactory() {
            @Override
            public McuData createMcuData(int productType) {
                return new McuDataTest.Heater();
            }
        });
        McuDataTest.Heater data = new McuDataTest.Heater();
        data.temp = 45;
        InPacket status = packet(new JSONObject().put("cmd", "upload").put("sn", 3).put("mac", "ACCF23000001")
                .put("time", 1000L).put("data", data.mcuCoder()).toString());
        assertEquals("ACCF23000001", PacketHelper.resolveDeviceKey(status, 0));
        // The third argument is the product type; here the decoded data keeps the temp and also
        // the packet's time as its update time.
        PacketEntity.DevStatus stat = PacketHelper.resolveDevStatPacket(status, 0, 20);
        assertEquals(Integer.valueOf(45), ((McuDataTest.Heater) stat.mcuData).temp);
        assertEquals(1000L, stat.mcuData.getUpdateTime());
        // an unknown product is refused
        assertNull(PacketHelper.resolveDevStatPacket(status, 0, -1));

        PacketEntity.ModuleConfig.Ack ack = PacketHelper.resolveModConfigAckPacket(
                packet("{\"cmd\":\"update_ack\",\"sn\":4,\"mac\":\"ACCF23000001\",\"ret\":201}"), 0);
        // The ack's ret carries the module's answer code as given in the packet.
        assertEquals(201, ack.ret);
    }

    private static InPacket packet(String content) {
        InPacket packet = new InPacket();
        // The content is encoded with the packet charset, the same one the helper decodes with.
        packet.setContent(content.getBytes(LierdaPacketEntity.CHARSET));
        return packet;
    }
}
