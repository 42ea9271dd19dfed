/*
 * Callback given the body of a successfully posted comment.
 */
package com.zalralor.useractions;

public interface OnUserActionCommentPost {
    void onCommentPostedSuccessfully(String commentBody);
}
