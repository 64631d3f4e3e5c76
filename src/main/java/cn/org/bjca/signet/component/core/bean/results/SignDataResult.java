package cn.org.bjca.signet.component.core.bean.results;

/**
 * SignDataCallBack's (and SignDataWithPinCallBack's) answer: the code and message only.
 */
public class SignDataResult extends SignetBaseResult {
}
