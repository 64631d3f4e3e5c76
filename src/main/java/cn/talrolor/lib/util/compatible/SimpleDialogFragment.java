/*
 * A support-library DialogFragment that sends its dialog's cancel and dismiss events back to
 * itself through DialogCompat wrappers, and reports dismissal and destruction to an optional
 * Callback. The superclass builds the dialog. onActivityCreated then attaches the wrappers and
 * sets both cancel flags from isCancelableByDefault, and onDestroyView detaches and releases them.
 * showDialog is a second way to show the fragment: it writes two private DialogFragment fields by
 * reflection, then adds or re-shows the fragment in a commit that tolerates state loss. The host
 * activity is cached in onAttach, so getHostActivity can still return it after getActivity has
 * become null.
 */
package cn.talrolor.lib.util.compatible;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.talrolor.lib.util.log.AppLogger;

import java.lang.reflect.Field;

public class SimpleDialogFragment extends DialogFragment {

    cn.talrolor.lib.util.compatible.DialogCompat listenerHolder;
    private cn.talrolor.lib.util.compatible.DialogCompat cancelListenerHolder;
    private Callback listener;
    private FragmentActivity activity;

    public SimpleDialogFragment() {
        super();
        // The wrapped listener logs the event and then calls this fragment's own onCancel, so the
        // superclass cancel handling still runs.
        cancelListenerHolder = cn.talrolor.lib.util.compatible.DialogCompat.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLogger.trace("onCancel");
                SimpleDialogFragment.this.onCancel(dialog);
            }
        });
        // This holder is set as the dismiss listener in onActivityCreated, beside the cancel holder,
        // and both are released in onDestroyView.
        listenerHolder = DialogCompat.wrap(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLogger.log("onDismiss");
                SimpleDialogFragment.this.onDismiss(dialog);
            }
        });
    }

    /**
     * Passed to the callback when the fragment is destroyed.
     */
    protected boolean dismissOnDestroy = false;

    public void setListener(SimpleDialogFragment.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity context is cached; any other context leaves the field unchanged.
        if (context != null && context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Prefers the live activity and falls back to the one cached in onAttach, which is null if the
     * fragment was never attached to a FragmentActivity.
     */
    public FragmentActivity getHostActivity() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            return fragmentActivity;
        }
        return activity;
    }

    @Override
    public void onDestroy() {
        // The callback runs before super.onDestroy and receives dismissOnDestroy as its
        // appendDismiss argument.
        if (listener != null) {
            listener.onDestroyed(this, dismissOnDestroy);
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Shows the dialog, resetting DialogFragment's internal state by reflection and
     * committing with state loss allowed.
     */
    public void showDialog(FragmentManager manager, String tag) {
        try {
            // Each reflective write stands alone: if a field is missing or not accessible, the
            // stack trace is printed and the method goes on to the next step.
            Field mDismissedField = DIALOG_FRAGMENT_CLASS
                    .getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mShownByMeField = DIALOG_FRAGMENT_CLASS
                    .getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        // A fragment that is already added is only shown again rather than added a second time, so
        // the tag is used only on the first add.
        if (this.isAdded()) {
            ft.show(this);
        } else {
            ft.add(this, tag);
        }
        // Unlike commit(), this does not throw once the host has saved its state, but the
        // transaction may then be lost when the state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The lookups use DialogFragment itself because getDeclaredField does not search superclasses,
     * and the private fields are declared there rather than on this subclass.
     */
    private static final Class DIALOG_FRAGMENT_CLASS = DialogFragment.class;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLogger.log();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.log();
        super.onActivityCreated(savedInstanceState);
        // Needs a dialog to exist here. The cancel and dismiss events go through the holders
        // and not straight to this fragment.
        getDialog().setOnCancelListener(cancelListenerHolder);
        getDialog().setOnDismissListener(listenerHolder);
        // One hook drives both flags, so an override that returns true allows cancelling by back
        // press and by touching outside the dialog.
        getDialog().setCancelable(isCancelableByDefault());
        getDialog().setCanceledOnTouchOutside(isCancelableByDefault());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLogger.log("onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLogger.log("onDismiss");
        // The listener is told only after the superclass has handled the dismiss.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    @Override
    public void onDestroyView() {
        AppLogger.log("onDestroyView");
        // The dialog's listeners are cleared before the holders are released, so the dialog no
        // longer points at them.
        if (getDialog() != null) {
            getDialog().setOnCancelListener(null);
            getDialog().setOnDismissListener(null);
        }
        if (listenerHolder != null) {
            listenerHolder.release();
        }
        if (cancelListenerHolder != null) {
            cancelListenerHolder.release();
        }
        super.onDestroyView();
    }

    /**
     * Whether the dialog set up in {@link SimpleDialogFragment#onActivityCreated(Bundle)}
     * is cancelable and cancelable on touch outside.
     */
    protected boolean isCancelableByDefault() {
        // The default false keeps the dialog open against back press and outside touches;
        // subclasses return true to allow both.
        return false;
    }


    /**
     * onDismissed fires on each dismiss that reaches onDismiss; onDestroyed fires from onDestroy
     * with the dismissOnDestroy flag.
     */
    public interface Callback {
        void onDismissed(SimpleDialogFragment dialogFragment);

        void onDestroyed(SimpleDialogFragment dialogFragment, boolean appendDismiss);
    }

    public boolean isDismissAllowed() {
        // Always true here; subclasses can override it.
        return true;
    }
}
