/*
 * Checks V1HttpApiHandler.calcSignature against an MD5 computed in the test. The signature is the
 * MD5 of the path's MD5 (slashes removed) followed by the API version, the token when one is used,
 * and the key. The API version comes from the host info placed on SkySDK's global config before
 * the handler is built.
 */
package com.calmelia.iotsdk.http.v1;

import android.app.Application;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.HostInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class V1HttpApiHandlerTest {

    @Test
    public void signatureHashesThePathWithoutSlashesThenVersionTokenAndKey() throws Exception {
        HostInfo host = new HostInfo();
        host.setApiVersion("v3");
        SkySDK.getConfig().setHostInfo(host);
        V1HttpApiHandler handler = new V1HttpApiHandler(RuntimeEnvironment.getApplication());
        handler.setToken("tok123");

        // Path "device/mac/ACCF23" is hashed as "devicemacACCF23"; then come the version "v3", the
        // token and the key.
        assertEquals(md5(md5("devicemacACCF23") + "v3" + "tok123" + "API_KEY_PLACEHOLDER"),
                handler.calcSignature(true, "device/mac/ACCF23"));
        // Without the token, the token is left out of the outer hash.
        assertEquals(md5(md5("token") + "v3" + "API_KEY_PLACEHOLDER"), handler.calcSignature(false, "token"));
        // An empty path gives no signature.
        assertNull(handler.calcSignature(true, ""));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so the %032x format pads the hash back to 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, d));
    }
}
