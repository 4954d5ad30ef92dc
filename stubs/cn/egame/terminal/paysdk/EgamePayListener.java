// Stand-in for China Telecom's Egame pay SDK: the listener EgamePay.pay answers to.
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String alias);

	void payFailed(String alias, int errorCode);

	void payCancel(String alias);
}
