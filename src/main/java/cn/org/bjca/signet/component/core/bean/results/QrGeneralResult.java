package cn.org.bjca.signet.component.core.bean.results;

/**
 * QrGeneralCallBack's answer: the code and message only.
 */
public class QrGeneralResult extends SignetBaseResult {
}
