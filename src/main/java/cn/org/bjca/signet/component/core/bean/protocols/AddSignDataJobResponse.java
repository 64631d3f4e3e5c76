package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * The signing server's answer to adding a sign job (kept as JSON in SessionData.tempResults under
 * TEMP_ADD_SIGN_RESULT): the same fields as a sign job's init answer.
 */
public class AddSignDataJobResponse extends UserSignInitResponse {
}
