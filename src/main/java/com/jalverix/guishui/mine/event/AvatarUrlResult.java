/*
 * Result event that adds an image URL string to the success flag and error message passed to
 * Result.
 */
package com.jalverix.guishui.mine.event;

import com.jalverix.guishui.result.Result;

public class AvatarUrlResult extends Result {

    public final String imageUrl;

    public AvatarUrlResult(boolean ok, String errMsg, String image) {
        super(ok, errMsg);
        this.imageUrl = image;

    }
}
