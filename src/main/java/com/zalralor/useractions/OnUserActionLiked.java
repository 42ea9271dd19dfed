/*
 * Callback given an item's like count and this device's like.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked {
    void onLikedSuccess(int likesCount, boolean isLiked);
}
