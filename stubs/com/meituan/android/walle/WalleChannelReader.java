// Replacement for Walle's reader, which no registry here serves: it reads the channel that Walle
// writes into the APK Signing Block of the installed APK.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long endOfCentralDirectory = apk.length() - 22;
            while (read(apk, endOfCentralDirectory, 4).getInt() != 0x06054b50) {
                endOfCentralDirectory--;
            }
            long centralDirectory = read(apk, endOfCentralDirectory + 16, 4).getInt() & 0xffffffffL;
            ByteBuffer footer = read(apk, centralDirectory - 24, 24);
            long size = footer.getLong();
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            ByteBuffer pairs = read(apk, centralDirectory - size, (int) size - 24);
            while (pairs.hasRemaining()) {
                int length = (int) pairs.getLong();
                byte[] value = new byte[length - 4];
                int id = pairs.getInt();
                pairs.get(value);
                if (id == 0x71777777) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
