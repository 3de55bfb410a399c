/*
 * Collects a cardholder name and a card number typed twice, checks them, and sends them to the
 * server through GlobalApiTask. Both card fields accept only digits from the keyboard and carry a
 * BankTextWatcher. The number sent has every non-digit stripped. Any failed check or server error
 * shows a toast and keeps the screen open; success shows a toast and closes the activity.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddUserBankCardTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.BankTextWatcher;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

/**
 * ---新建银行卡
 */
public class AddUserBankCardActivity extends AbsBaseTitleActivity implements
		View.OnClickListener {

	private HintEditWidget hintName, hintId1, hintId2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_user_bank_card, "新建银行卡");
		initViews();
	}

	private void initViews() {
		hintName = (HintEditWidget) findViewById(R.id.add_usr_bank_card_name);
		hintId1 = (HintEditWidget) findViewById(R.id.add_usr_bank_card_id1);
		hintId2 = (HintEditWidget) findViewById(R.id.add_usr_bank_card_id2);
		// Both number fields get the same input type and their own watcher, so the confirmation
		// field behaves exactly like the first.
		hintId1.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		hintId1.getEditText().addTextChangedListener(new BankTextWatcher(hintId1.getEditText()));
		hintId2.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		hintId2.getEditText().addTextChangedListener(new BankTextWatcher(hintId2.getEditText()));
		hintName.setData("持卡人", "请输入持卡人");
		hintId1.setData("卡　号", "请输入卡号");
		hintId2.setData("确认卡号", "请再次输入卡号");
		findViewById(R.id.add_usr_bank_card_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_usr_bank_card_done:// 完成
			// Checks run in order and the first failure shows a toast and returns. The name is
			// checked only for being empty.
			if (TextUtils.isEmpty(hintName.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "请输入持卡人姓名");
				return;
			}
			if (TextUtils.isEmpty(hintId1.getInputText())) {
				UITools.ShowLogicErrorCustomToast(getContext(), "请输入卡号");
				return;
			}
			// The two fields are compared as typed. On a mismatch only the confirmation field is
			// cleared, so the user re-enters just that one.
			if (!hintId1.getInputText().equals(hintId2.getInputText())) {
				hintId2.getEditText().setText(null);
				UITools.ShowLogicErrorCustomToast(getContext(), "两次卡号不一致,请重新输入");
				return;
			}
			// The dialog shown here is hidden on both callback paths.
			showProgressDialog();
			// The regex drops everything outside 0-9, so "6222 0200 1234" is sent as
			// "622202001234". The name is sent as entered.
			GlobalApiTask.i().addUserBankCard(hintId1.getInputText().replaceAll("[^0-9]", ""), hintName.getInputText(), new AddUserBankCardTask.CallBack() {
						@Override
						public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
							hideProgressDialog();
							// A response whose header check reports an error is shown through
							// buildGeneralLogicError, and the activity stays open.
							if (GeneralUtils.checkResultHeadError(info)) {
								GeneralUtils.buildGeneralLogicError(getContext(), info);
							} else {
								UITools.ShowSuccessCustomToast(getContext(),"\n添加成功\n");
								finish();
							}
						}
						@Override
						public void onError(ApiTaskInfo taskInfo,
								CommonError error) {
							hideProgressDialog();
							GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
						}
					});
			break;
		}
	}

}
