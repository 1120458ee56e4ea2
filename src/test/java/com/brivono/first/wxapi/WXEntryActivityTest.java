/*
 * Checks that WXEntryActivity, started under Robolectric with an Intent carrying a WeChat command
 * type, passes that same Intent to WeChatModule.handleIntent, which keeps it in lastIntent, and
 * then finishes.
 */
package com.brivono.first.wxapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.theweflex.react.WeChatModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void handsWeChatResultToModuleAndFinishes() {
        Intent intent = new Intent().putExtra("_wxapi_command_type", 1)
                .setComponent(ComponentName.unflattenFromString("com.brivono.first/.wxapi.WXEntryActivity"));
        // The explicit component resolves only if the manifest declares WXEntryActivity under the
        // app's package.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        // assertSame checks identity, so the activity must hand over the Intent it was started
        // with, not a copy.
        assertSame(intent, WeChatModule.lastIntent);
        assertTrue(activity.isFinishing());
    }
}
