/*
 * Callback with one method for each outcome of a share: complete, error or cancel.
 */
package com.kk.dict.utils.share;

public interface ShareListener {

    void onComplete();

    void onError();

    void onCancel();
}
