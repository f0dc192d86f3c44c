/*
 * Builds styled dialogs in four modes: a caller-supplied content view, a warning or alert layout
 * with title, message and two buttons, and a waiting layout with an optional label. Builder
 * collects text, listeners, mode and size, and create inflates the matching layout into a new
 * dialog. The getInstance helpers build and show the dialog at once. getWaitInstance only builds
 * and records it in a static list, so the caller shows it, and clearWaitInstanceDismiss later
 * dismisses every recorded dialog.
 */
package com.landatro.chaoyangmrb.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义dialog
 */
public class CustomedDialog extends Dialog {
	/** 自定义内容视图 **/
	public static final int MODE_NATION = 1;
	/** 提醒 **/
	public static final int MODE_WARNING = 2;
	/** 提示 */
	public static final int MODE_ALERT = 3;
	/** 等待 */
	public static final int MODE_WAIT = 4;

	/**
	 * Holds every wait dialog built by getWaitInstance until clearWaitInstanceDismiss empties it,
	 * and is created lazily on first use.
	 */
	private static List<CustomedDialog> customedDialogList;

	/**
	 * 获得提示对话框实例
	 *
	 * @param context                  不能是应用级的context
	 * @param message                  不能为null
	 * @param onPositiveClickListener   不能为null
	 * @return
	 */
	public static CustomedDialog getInstance (Context context,
                                              String message, String positiveButtonText,
                                              DialogInterface.OnClickListener onPositiveClickListener){
		//初始化
		CustomedDialog.Builder customBuilder = new CustomedDialog.Builder(context);
		// Only the positive button is configured, so the negative button's text and listener stay
		// null, though a click on it still dismisses the dialog.
		customBuilder.setMode(MODE_ALERT).setMessage(message)
				.setPositiveButton(positiveButtonText, onPositiveClickListener);
		CustomedDialog customDialog = customBuilder.create();
		customDialog.show();

		return customDialog;
	}

	/**
	 * 获得实例
	 *
	 * @param context
	 * @param model
	 * @param title
	 * @param message
	 * @param positiveButtonText
	 * @param onPositiveClickListener
	 * @param negativeButtonText
	 * @param onNegativeClickListener
	 * @return
	 */
	public static CustomedDialog getInstance(Context context,
			int model, String title, String message,
			String positiveButtonText,
			OnClickListener onPositiveClickListener,
			String negativeButtonText,
			OnClickListener onNegativeClickListener) {
		//初始化
		Builder customBuilder = new Builder(context);
		customBuilder.setMode(model).setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveButtonText, onPositiveClickListener)
				.setNegativeButton(negativeButtonText, onNegativeClickListener);

		CustomedDialog customDialog = customBuilder.create();
		customDialog.show();
		return customDialog;
	}

	/**
	 * 获得实例
	 *
	 * @param context
	 * @param model
	 * @param contentView
	 * @return
	 */
	public static CustomedDialog getInstance(Context context,
			int model, View contentView) {
		//初始化
		Builder customBuilder = new Builder(context);
		// Only MODE_NATION uses contentView; with any other mode it is ignored and no title or
		// message is set.
		customBuilder.setMode(model).setContentView(contentView);
		CustomedDialog customDialog = customBuilder.create();
		customDialog.show();
		return customDialog;
	}

	/**
	 * 获得等待对话框实例
	 *
	 * @param context
	 * @param message
	 * @return
	 */
	public static CustomedDialog getWaitInstance(Context context, String message) {
		//初始化
		Builder customBuilder = new Builder(context);
		customBuilder.setMode(MODE_WAIT);
		customBuilder.setMessage(message);
		CustomedDialog customDialog = customBuilder.create();
		if(customedDialogList == null) {
			customedDialogList = new ArrayList<>();
		}
		// The dialog is not shown here, so the caller must call show. Recording it keeps it
		// reachable from the static list until clearWaitInstanceDismiss.
		customedDialogList.add(customDialog);
		return customDialog;
	}

	public static void clearWaitInstanceDismiss() {
		// Each recorded dialog gets dismiss whether or not it is showing. The list is then
		// emptied, so a second call finds nothing to dismiss.
		if(customedDialogList != null && customedDialogList.size() > 0) {
			for (CustomedDialog customedDialog : customedDialogList) {
				customedDialog.dismiss();
			}
			customedDialogList.clear();
		}
	}

	public CustomedDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomedDialog(Context context) {
		// Theme id 0 lets Dialog fall back to the context's default dialog theme, whereas create
		// always passes R.style.Dialog.
		this (context, 0);
	}

	/**
	 * 对话框构建器
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		/**
		 * The default 0 matches no MODE_ constant, and create then takes its default branch, which
		 * inflates no layout.
		 */
		private int mode = 0;
		/**
		 * Width and height apply to whichever view create adds, in every mode, and both default to
		 * wrap content.
		 */
		private int dialogW = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int dialogH = ViewGroup.LayoutParams.WRAP_CONTENT;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setDialogW(int dialogW) {
			this.dialogW = dialogW;
			return this;
		}

		public Builder setDialogH(int dialogH) {
			this.dialogH = dialogH;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomedDialog create() {
			// A null context falls back to the application context from MainApplication.
			if (context == null) {
				context = MainApplication.getContext();
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every mode builds its dialog with the R.style.Dialog theme, whatever the Builder
			// fields hold.
			final CustomedDialog dialog = new CustomedDialog(context, R.style.Dialog);
			View layout = null;
			switch (mode) {
			case MODE_NATION:
				dialog.addContentView(contentView, new ViewGroup.LayoutParams(dialogW, dialogH));
				// Returns early so the shared addContentView at the end does not run for this
				// mode.
				return dialog;
			case MODE_WARNING:
			case MODE_ALERT:
				// 实例化，绑定布局
				layout = inflater.inflate(R.layout.common_alert_dialog, null);
				TextView titleView = (TextView) layout.findViewById(R.id.title);
				// A null title or message is replaced by an empty string before it is set.
				titleView.setText(title != null ? title : "");
				TextView messageTxt = (TextView) layout.findViewById(R.id.message);
				messageTxt.setText(message != null ? message : "");
				Button positiveBtn = (Button) layout.findViewById(R.id.positive);
				positiveBtn.setText(positiveButtonText);
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is dismissed before the listener runs, so the listener
						// receives an already dismissed dialog along with BUTTON_POSITIVE. A null
						// listener just closes it.
						dialog.dismiss();
						if (positiveButtonClickListener != null)
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
				Button negativeBtn = (Button) layout.findViewById(R.id.negative);
				negativeBtn.setText(negativeButtonText);
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Same order for the negative button, reporting BUTTON_NEGATIVE.
						dialog.dismiss();
						if (negativeButtonClickListener != null)
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
				break;
			case MODE_WAIT:
				layout = inflater.inflate(R.layout.common_wait_dialog, null);
				// An empty or null message leaves the label text defined in the wait layout
				// unchanged.
				if(!TextUtils.isEmpty(message)) {
					TextView loadText = (TextView) layout.findViewById(R.id.load_txt);
					loadText.setText(message);
				}
				break;
			default:
				break;
			}
			// Shared by MODE_WARNING, MODE_ALERT and MODE_WAIT, all of which inflate a layout above.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(dialogW, dialogH));
			return dialog;
		}
	}
}
