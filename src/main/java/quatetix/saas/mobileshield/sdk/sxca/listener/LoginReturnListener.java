/*
 * Login callback where onSuccess gets one string and onError comes from the base.
 */
package quatetix.saas.mobileshield.sdk.sxca.listener;

/**
 *
 * @ClassName: LoginReturnListener
 */
public interface LoginReturnListener  extends IBaseListener {
    void onSuccess(String picurl);
}
