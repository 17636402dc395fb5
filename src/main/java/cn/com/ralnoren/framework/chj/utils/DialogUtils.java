package cn.com.ralnoren.framework.chj.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

/**
 * 对话框工具类
 */
public class DialogUtils {
	/* 进度对话框，同一时间只有一个 */
	private static Dialog progressDialog;

	/**
	 * 构建删除/清空确认对话框：已设标题、内容和只关闭对话框的按钮(文字为positiveText)，
	 * 调用者再设置执行操作的按钮并create().show()
	 */
	public static CustomDialog.Builder showDeleteDialog(Context context, String title, String message,
			String positiveText) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}

	/**
	 * 显示模态进度对话框
	 */
	public static void showDialog(Context context) {
		// Any earlier dialog is closed first, so the static field only ever holds the latest one.
		dismiss(context);
		progressDialog = new Dialog(context, R.style.CustomProgressDialog);
		progressDialog.setContentView(R.layout.custom_progress_dialog);
		// Neither back nor an outside touch closes it. Only dismiss() does.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 关闭进度对话框，没有显示或重复调用时什么也不做
	 */
	public static void dismiss(Context context) {
		// The field is cleared before dismissing, so a repeat call sees null. The context argument
		// is not used.
		Dialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属的Activity已销毁
			}
		}
	}
}
