// Stand-in for react-native-wechat's module, the bridge to WeChat's service, which cannot be built
// here: it keeps the last Intent that WeChat's result came in.
package com.theweflex.react;

import android.content.Intent;

public class WeChatModule {
    public static Intent lastIntent;

    public static void handleIntent(Intent intent) {
        lastIntent = intent;
    }
}
