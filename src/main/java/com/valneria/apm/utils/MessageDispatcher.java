/*
 * Delivers callback messages to whichever game engine is present by invoking a named static method
 * with a string payload. The single instance is chosen once, during class initialization. The
 * first engine whose marker class resolves wins, in the order Cocos, Unity, Unreal, with the plain
 * dispatcher as the fallback. Every variant drops messages that CallbackMessage.isValid rejects,
 * and logs reflection failures instead of throwing them.
 */
package com.valneria.apm.utils;

import android.app.Activity;
import android.content.Context;

import com.epicgames.ue4.GameActivity;
import com.valneria.apm.callback.CallbackMessage;

import java.lang.reflect.Method;

public class MessageDispatcher {
	private static MessageDispatcher instance = create();

	private MessageDispatcher() {
	}

	public void sendMessage(CallbackMessage message) {
		if (!CallbackMessage.isValid(message))
			return;

		try {
			// Looks up a static one-String method on CallbackMessage.callbackClass by the
			// message's name; the Unreal variant also uses this path because it does not override
			// it.
			Method callback = CallbackMessage.callbackClass.getMethod(message.methodName, String.class);
			callback.invoke(null, message.payload);
		} catch (Exception e) {
			TApmLogger.logException(e, "Send message failed");
		}
	}

	private static MessageDispatcher create() {
		MessageDispatcher dispatcher = CocosDispatcher.create();
		if (dispatcher != null)
			return dispatcher;

		dispatcher = UnityDispatcher.create();
		if (dispatcher != null)
			return dispatcher;

		dispatcher = UnrealDispatcher.create();
		if (dispatcher != null)
			return dispatcher;

		return new MessageDispatcher();
	}

	private static class CocosDispatcher extends MessageDispatcher {
		private static Class cocosActivityClass;
		static {
			try {
				cocosActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			} catch (ClassNotFoundException e) {
				cocosActivityClass = null;
			}
		}

		static MessageDispatcher create() {
			if (cocosActivityClass == null)
				return null;

			return new CocosDispatcher();
		}

		@Override
		public void sendMessage(CallbackMessage message) {
			if (!CallbackMessage.isValid(message))
				return;

			try {
				Method sendMethod = CallbackMessage.callbackClass.getMethod(message.methodName, String.class);
				// Wrapping the call lets the same invocation run now or later on the Cocos GL
				// thread, and it needs its own catch because errors there never reach the outer
				// handler.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							sendMethod.invoke(null, message.payload);
						} catch (Exception e) {
							TApmLogger.logException(e, "Send message to cocos failed");
						}
					}
				};
				if (message.runOnGlThread) {
					Activity cocosActivity = activity;
					if (cocosActivity == null)
						cocosActivity = getActivity();

					// Calls the instance method runOnGLThread through reflection, on the cached
					// activity or on one resolved first.
					cocosActivityClass.getMethod("runOnGLThread", Runnable.class).invoke(cocosActivity, runnable);
				} else {
					runnable.run();
				}
			} catch (Exception e) {
				TApmLogger.logException(e, "Send message to cocos failed");
			}
		}

		/**
		 * Cached after the first successful lookup; it stays null, and is retried on the next
		 * call, while getContext yields no Activity.
		 */
		private Activity activity = null;

		public Activity getActivity() {
			if (activity != null)
				return activity;

			try {
				// getContext is called as a static method, and a result that is not an Activity is
				// ignored.
				Context context = (Context) cocosActivityClass.getMethod("getContext").invoke(null);
				if (context instanceof Activity)
					activity = (Activity) context;
			} catch (Exception e) {
				TApmLogger.logInfo("Get Activity failed");
			}
			return activity;
		}
	}

	private static class UnityDispatcher extends MessageDispatcher {
		private static Class unityPlayerClass;
		static {
			try {
				unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			} catch (ClassNotFoundException e) {
				unityPlayerClass = null;
			}
		}

		static MessageDispatcher create() {
			if (unityPlayerClass == null)
				return null;

			return new UnityDispatcher();
		}

		@Override
		public void sendMessage(CallbackMessage message) {
			if (!CallbackMessage.isValid(message))
				return;

			try {
				// Unity routes the call to the named game object, with the message's method name
				// and payload as the other two arguments.
				unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, "UnityTApmCallBackGameObejct", message.methodName, message.payload);
			} catch (Exception e) {
				TApmLogger.logException(e, "Send message to unity failed");
			}
		}
	}

	private static class UnrealDispatcher extends MessageDispatcher {
		private static Class gameActivityClass;
		static {
			try {
				// Never taken; only lets the ClassNotFoundException handler compile.
				if (false) {
					throw (ClassNotFoundException) null;
				}
				// Reading the static field forces GameActivity to load.
				Object log = GameActivity.Log;
				gameActivityClass = GameActivity.class;
			} catch (ClassNotFoundException | NoClassDefFoundError e) {
				gameActivityClass = null;
			}
		}

		static MessageDispatcher create() {
			if (gameActivityClass == null)
				return null;

			return new UnrealDispatcher();
		}
	}

	public static MessageDispatcher getInstance() {
		return instance;
	}
}
