/*
 * Callback given the favourite flag after it has been toggled.
 */
package com.zalralor.useractions;

public interface OnUserActionFavorite {
    void onFavoriteSuccess(boolean isFavorite);
}
