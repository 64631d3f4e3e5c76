/*
 * Package-private base callback contract that carries only an error message string.
 */
package quatetix.saas.mobileshield.sdk.sxca.listener;

/**
 *
 * @ClassName: IBaseListener
 */
interface IBaseListener {
    void onError(String errorMessage);
}
