// Stand-in for the WeChat SDK (com.tencent.mm.sdk): not the real SDK; a plain request base class
// carrying what the app sets, so the app's code runs without the WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	// 命令类型（ConstantsAPI 中的值）
	public abstract int getType();
}
