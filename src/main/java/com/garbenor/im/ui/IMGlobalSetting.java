/*
 * Static switches and hooks that the application sets and the chat screens read; each starts as
 * false, 0, empty or null until set.
 */
package com.garbenor.im.ui;

import com.garbenor.im.XMessageFactory;
import com.garbenor.im.ui.messageviewprovider.CommonViewProviderDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the chat screens, set by the application at start.
 */
public class IMGlobalSetting {

	/** Ask before sending a failed message again. */
	public static boolean msgReSendDialog;

	/** The picture viewer shows a title bar. */
	public static boolean viewPictureActivityShowTitle;

	/** The photo button opens the gallery at once rather than the choose dialog. */
	public static boolean sendPhotoUseMultiChoose;

	/** 0: message rows show their send time; 1: they leave it to the application. */
	public static int msgViewInfoShowType;

	/** Expression panels of the chat edit view, made by their no-argument constructors. */
	public static List<Class<?>> editViewExpProviders = new ArrayList<Class<?>>();

	public static XMessageFactory msgFactory;

	/**
	 * Hooks into CommonViewProvider; null keeps every default, and each hook that returns true
	 * replaces that step's default.
	 */
	public static CommonViewProviderDelegate msgViewProviderDelegate;

	/** The send plugin each button of the chat edit view stands for. */
	public static Map<Integer, SendPlugin> mapEditViewBtnIdToSendPlugin = new HashMap<Integer, SendPlugin>();
}
