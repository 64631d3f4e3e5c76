/*
 * Receives push callbacks from the Xiaomi MiPush SDK and hands the results to the app through the
 * receiver registered with PushManager. The three message callbacks copy the content, one
 * addressing value (topic, alias or account) and the extras into instance fields and log them. A
 * click then forwards a full PushMessage, and an arrival forwards one carrying only the extras.
 * Command results update the registration id, alias, topic or accept-time fields, and only a
 * successful register result is passed on, through onRegisterSuccess. No callback clears the
 * fields, so values from earlier calls on the same instance stay in place.
 */
package cn.valvofen.lib.push.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.valvofen.lib.push.PushManager;
import cn.valvofen.lib.push.model.PushMessage;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>接收消息</p>
 *
 */
@Keep
public class MessageReceiver extends PushMessageReceiver {

	/**
	 * Set only when a register command comes back with result code 0.
	 */
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mStartTime;
	private String mEndTime;
	private String mUserAccount;
    /**
     * Replaced by the message's extras in each message callback, so this empty map only lasts
     * until the first message arrives.
     */
    private Map<String, String> mExtraMap = new HashMap<String, String>();


	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

		mMessage = message.getContent();
		// Only the first non-empty value of topic, alias and account is stored. For example, a
		// message with topic "news" and alias "a" updates mTopic only, and mAlias keeps whatever
		// value it had before.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if(!TextUtils.isEmpty(message.getUserAccount())){
			mUserAccount = message.getUserAccount();
		}

        mExtraMap = message.getExtra();

		AppLogger.info(LogModule.PUSH, "onReceivePassThroughMessage, mUserAccount: [%s], mAlias: [%s], mTopic: [%s], mMessage: [%s], mExtraMap: [%s]", mUserAccount, mAlias, mTopic, mMessage, mExtraMap);

	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {

		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if(!TextUtils.isEmpty(message.getUserAccount())){
			mUserAccount = message.getUserAccount();
		}
        mExtraMap = message.getExtra();

		AppLogger.info(LogModule.PUSH, "onNotificationMessageClicked, mUserAccount: [%s], mAlias: [%s], mTopic: [%s], mMessage: [%s], mExtraMap: [%s]", mUserAccount, mAlias, mTopic, mMessage, mExtraMap);

        // The receiver is looked up at click time. When none is registered, the click is only
        // logged.
        PushReceiver receiver = PushManager.getInstance().getReceiver();
        if (receiver != null) {
            // Built from the fields rather than from the message. Alias, topic or account can
            // therefore carry a value left over from an earlier callback.
            PushMessage pushMessage = new PushMessage();
            pushMessage.setAlias(mAlias);
            pushMessage.setTopic(mTopic);
            pushMessage.setUserAccount(mUserAccount);
            pushMessage.setMessage(mMessage);
            pushMessage.setExtra(mExtraMap);
            receiver.onReceivePush(pushMessage);
        }
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		// Logs the whole message as JSON before any field is read from it.
		AppLogger.info(LogModule.PUSH, "收到消息: [%s]", JsonUtils.toJson(message));

		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if(!TextUtils.isEmpty(message.getUserAccount())){
			mUserAccount = message.getUserAccount();
		}
        mExtraMap = message.getExtra();


        // On arrival only the extras are forwarded, through onNotificationArrived. Content, topic,
        // alias and account are not set on this message.
        PushMessage pushMessage = new PushMessage();
        pushMessage.setExtra(mExtraMap);
        PushReceiver receiver = PushManager.getInstance().getReceiver();
        if (receiver != null) {
            receiver.onNotificationArrived(pushMessage);
        }

        AppLogger.info(LogModule.PUSH, "onNotificationMessa获取regid返回geArrived, mUserAccount: [%s], mAlias: [%s], mTopic: [%s], mMessage: [%s], mExtraMap: [%s]", mUserAccount, mAlias, mTopic, mMessage, mExtraMap);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
		AppLogger.info(LogModule.PUSH, "onCommandResult, 注册返回[%s]", commandMessage.toString());

        String command = commandMessage.getCommand();
		List<String> arguments = commandMessage.getCommandArguments();
		// The argument list may be null or short, and missing arguments become null. For example,
		// a one-element list gives cmdArg1 = element 0 and cmdArg2 = null.
		String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

		if ("register".equals(command)) {
			// A result code of 0 means success. Any other code leaves the fields unchanged.
			if (commandMessage.getResultCode() == 0) {
				mRegId = cmdArg1;
			}

		} else if ("set-alias".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				mAlias = cmdArg1;
			}

		} else if ("unset-alias".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				mAlias = cmdArg1;
			}

		} else if ("subscribe-topic".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				mTopic = cmdArg1;
			}

		} else if ("unsubscibe-topic".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				mTopic = cmdArg1;
			}

		} else if ("accept-time".equals(command)) {
			// This command carries two arguments, the start and end of the accepted time window,
			// in that order.
			if (commandMessage.getResultCode() == 0) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
		// Unlike onCommandResult, this method acts only on the register command, and it is the one
		// path that notifies the app receiver of a registration.
		AppLogger.info(LogModule.PUSH, "onReceiveRegisterResult, 注册返回[%s]", commandMessage.toString());

        String command = commandMessage.getCommand();
		List<String> arguments = commandMessage.getCommandArguments();
		String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		AppLogger.info(LogModule.PUSH, "onReceiveRegisterResult, cmdArg1: [%s], cmdArg2: [%s]", cmdArg1, cmdArg2);


		if ("register".equals(command)) {
			if (commandMessage.getResultCode() == 0) {
				mRegId = cmdArg1;
                // A null or empty registration id is stored but never forwarded to the receiver.
                if (StringUtils.isNotEmpty(mRegId)) {
                    PushReceiver receiver = PushManager.getInstance().getReceiver();
                    AppLogger.info(LogModule.PUSH, "onReceiveRegisterResult, regId: [%s], receiver: [%s]", mRegId, receiver);
                    if (receiver != null) {
                        receiver.onRegisterSuccess(mRegId);
                    }
                }
			}
		}
	}

    /**
     * <p>判断进程是否存在</p>
     *
     * @return true: 存在, false: 不存在
     */
    public static boolean isProcessExist(Context context, int pid) {
        try {
            // A static helper that reads none of the receiver's fields. It asks the system
            // ActivityManager whether a process with the given pid is currently running.
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Performs a linear scan of the running processes and returns on the first pid
                // match.
                for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
                    if (app.pid == pid) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
