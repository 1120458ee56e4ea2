/*
 * Runs RNBridgeManager under Robolectric against the test application and passes it callbacks that
 * store their first argument in result. The version test writes a small APK holding a signing
 * block to a temp file and points sourceDir at it, so the channel comes from those bytes. The IMEI
 * test sets both SIM slots' IMEIs and the phone-state permission on the shadow telephony service.
 */
package com.brivono.first.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RNBridgeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The module is taken from RNBridgePackage, so the cast also checks that the package's first
     * native module is an RNBridgeManager.
     */
    private final RNBridgeManager module = (RNBridgeManager) new RNBridgePackage()
            .createNativeModules(new ReactApplicationContext(app)).get(0);
    /**
     * One-slot holder the callback lambdas write into; the helpers read it right after the call,
     * so they expect the module to call back before returning.
     */
    private final String[] result = new String[1];

    private String getAppVersion(String walleJson) throws Exception {
        byte[] json = walleJson.getBytes("UTF-8");
        // Block size without its leading 8-byte size field: two 12-byte pair headers, the first
        // pair's 4-byte value, the JSON and the 24-byte footer of size plus magic; for the 20-byte
        // huawei JSON this is 72.
        int size = 52 + json.length;
        // Leading size, rest of the block, then a 22-byte end-of-central-directory record whose
        // last 2 bytes stay zero; its offset field, 8 + size, points just past the block, where
        // the reader expects the footer. Empty JSON gets a different pair id, so no channel pair
        // exists.
        ByteBuffer apk = ByteBuffer.allocate(30 + size).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(size).putLong(8).putInt(0x7109871a).putInt(0)
                .putLong(4 + json.length).putInt(json.length > 0 ? 0x71777777 : 0x42).put(json)
                .putLong(size).put("APK Sig Block 42".getBytes())
                .putInt(0x06054b50).putLong(0).putInt(0).putInt(8 + size);
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), apk.array());
        app.getApplicationInfo().sourceDir = file.getPath();
        module.getAppVersion(args -> result[0] = (String) args[0]);
        return result[0];
    }

    @Test
    public void getAppVersionGivesWalleChannelAndPostsNotification() throws Exception {
        assertEquals("huawei", getAppVersion("{\"channel\":\"huawei\"}"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2001);
        assertEquals("2001", notification.getChannelId());
        assertEquals("易寻TA", notification.extras.getString(Notification.EXTRA_TITLE));
        // Besides being found under id 2001 with the same channel id, the notification must be
        // ongoing, so the user cannot swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // With no channel pair in the block the module reports an empty string, not null.
        assertEquals("", getAppVersion(""));
    }

    private String getAppImei(String slot0, String slot1) {
        var telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setImei(0, slot0);
        telephony.setImei(1, slot1);
        module.getAppImei(args -> result[0] = (String) args[0]);
        return result[0];
    }

    @Test
    public void getAppImeiGivesSmallerImeiOrEitherSlot() {
        var telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Without the phone-state permission the module must give an empty string instead of
        // either IMEI.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", getAppImei("862", "861"));
        telephony.setReadPhoneStatePermission(true);
        // With both slots set, the smaller IMEI wins whichever slot holds it; with one slot null,
        // the other slot's IMEI is returned.
        assertEquals("861", getAppImei("862", "861"));
        assertEquals("861", getAppImei("861", "862"));
        assertEquals("862", getAppImei("862", null));
        assertEquals("861", getAppImei(null, "861"));
    }
}
