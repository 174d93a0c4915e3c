// Stand-in for the ShareSDK share service: sharing goes through the platform's share sheet (OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** The platform's share sheet needs no set-up. */
    public static void initSDK(Context context) {
    }
}
