/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves here: how a share's result is told.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
