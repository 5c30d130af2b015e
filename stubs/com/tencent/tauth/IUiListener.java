/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry serves.
 * A plain stand-in: the callback of a QQ / Qzone share.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
