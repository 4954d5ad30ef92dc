/*
 * The callback pair through which the outcome of initSDK is reported.
 */
package com.ck.android.app;

/**
 * 初始化结果回调
 */
public interface InitResultListener {
	public void InitSuccess();

	public void InitFail();
}
