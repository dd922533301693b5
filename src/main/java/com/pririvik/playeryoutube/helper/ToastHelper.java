/*
 * Wraps Android's Toast so screens can show a short or long message from plain text or from a
 * string resource id. Each method routes to one of two bodies: showShortText for
 * Toast.LENGTH_SHORT or showLongText for Toast.LENGTH_LONG. Most of the other names, such as
 * showToast, showMessage and showInfo, only forward to those two. The error names always use the
 * long duration.
 */
package com.pririvik.playeryoutube.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts. Each name the screens call is offered; names of the same meaning share a body.
 */
public class ToastHelper {
	public static void showShortText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * The resource id is first turned into text through context.getString, so an id that does not
	 * exist throws before any toast is built.
	 */
	public static void showShort(Context context, int resId) {
		showShortText(context, context.getString(resId));
	}

	public static void showLong(Context context, int resId) {
		showLongText(context, context.getString(resId));
	}

	/** Shows okText when the write returned a row id or a count of changed rows, else failText. */
	public static void showResult(Context context, long result, String okText, String failText) {
		// Only a strictly positive result counts as success: 3 changed rows or row id 12 shows
		// okText, while 0 or -1 shows failText.
		showShortText(context, result > 0 ? okText : failText);
	}

	public static void show(Context context, int resId) { showShort(context, resId); }

	public static void showToast(Context context, int resId) { showShort(context, resId); }

	public static void showShortToast(Context context, int resId) { showShort(context, resId); }

	public static void showMessage(Context context, int resId) { showShort(context, resId); }

	public static void showInfo(Context context, int resId) { showShort(context, resId); }

	public static void showDebug(Context context, int resId) { showShort(context, resId); }

	public static void showShort(Context context, String text) { showShortText(context, text); }

	public static void showText(Context context, String text) { showShortText(context, text); }

	public static void showToast(Context context, String text) { showShortText(context, text); }

	public static void showMessage(Context context, String text) { showShortText(context, text); }

	public static void showLong(Context context, String text) { showLongText(context, text); }

	/**
	 * Errors stay on screen for the long duration, unlike the generic show names.
	 */
	public static void showError(Context context, String text) { showLongText(context, text); }

	public static void showErrorToast(Context context, String text) { showLongText(context, text); }

	public static void showSaveResult(Context context, long result, String okText, String failText) { showResult(context, result, okText, failText); }
}
